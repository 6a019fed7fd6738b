// Stand-in for the JavaScript plugin's PSI of an ActionScript function: named by the name after its keyword.
package com.intellij.lang.actionscript.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.lang.actionscript.psi.stubs.impl.ActionScriptFunctionStubImpl
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl
import com.intellij.psi.PsiElement

open class ActionScriptFunctionImpl(node: ASTNode) : JSStubElementImpl<ActionScriptFunctionStubImpl>(node), JSFunction {
  override val name: String? get() = Regex("function\\s+(?:[gs]et\\s+)?([\\w$]+)").find(text)?.groupValues?.get(1)
  override fun getNameIdentifier(): PsiElement? = children.firstOrNull { it.text == name }
}
