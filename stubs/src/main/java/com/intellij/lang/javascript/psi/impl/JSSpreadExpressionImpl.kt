// Stand-in for the JavaScript plugin's PSI of a spread expression, `...a`.
package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.stubs.impl.JSSpreadExpressionStubImpl

open class JSSpreadExpressionImpl(node: ASTNode) : JSStubElementImpl<JSSpreadExpressionStubImpl>(node), JSExpression
