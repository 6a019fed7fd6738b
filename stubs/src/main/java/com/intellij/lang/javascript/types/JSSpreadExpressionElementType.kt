// Stand-in for the JavaScript plugin's node type of SPREAD_EXPRESSION.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.impl.JSSpreadExpressionImpl
import com.intellij.lang.javascript.psi.stubs.impl.JSSpreadExpressionStubImpl

class JSSpreadExpressionElementType : JSStubElementType<JSSpreadExpressionStubImpl, JSSpreadExpressionImpl>("SPREAD_EXPRESSION")
