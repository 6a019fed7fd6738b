// Stand-in for the JavaScript plugin's node type of ASSIGNMENT_EXPRESSION.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSAssignmentExpression
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSAssignmentExpressionStub

class JSAssignmentExpressionElementType : JSStubElementType<JSAssignmentExpressionStub, JSAssignmentExpression>("ASSIGNMENT_EXPRESSION")
