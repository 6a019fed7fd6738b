// Stand-in for the JavaScript plugin's stub of a JSNewExpression.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSNewExpression

interface JSNewExpressionStub<T : JSNewExpression> : JSStubElement<T>
