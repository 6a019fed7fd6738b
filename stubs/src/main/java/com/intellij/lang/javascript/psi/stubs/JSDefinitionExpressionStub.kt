// Stand-in for the JavaScript plugin's stub of a JSDefinitionExpression.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSDefinitionExpression

interface JSDefinitionExpressionStub : JSStubElement<JSDefinitionExpression>
