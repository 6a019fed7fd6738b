// Stand-in for the JavaScript plugin's stub of a JSAssignmentExpression.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSAssignmentExpression

interface JSAssignmentExpressionStub : JSStubElement<JSAssignmentExpression>
