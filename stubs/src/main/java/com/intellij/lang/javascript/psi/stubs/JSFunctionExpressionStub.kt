// Stand-in for the JavaScript plugin's stub of a JSFunctionExpression.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSFunctionExpression

interface JSFunctionExpressionStub<T : JSFunctionExpression> : JSStubElement<T>
