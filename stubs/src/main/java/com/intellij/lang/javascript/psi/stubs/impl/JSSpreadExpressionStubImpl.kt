// Stand-in for the JavaScript plugin's stub of a spread expression.
package com.intellij.lang.javascript.psi.stubs.impl

import com.intellij.lang.javascript.psi.impl.JSSpreadExpressionImpl
import com.intellij.lang.javascript.psi.stubs.JSStubElement

abstract class JSSpreadExpressionStubImpl : JSStubElement<JSSpreadExpressionImpl>
