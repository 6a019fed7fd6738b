// Stand-in for the JavaScript plugin's PSI of an ActionScript function.
package com.intellij.lang.actionscript.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.lang.actionscript.psi.stubs.impl.ActionScriptFunctionStubImpl
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl

open class ActionScriptFunctionImpl(node: ASTNode) : JSStubElementImpl<ActionScriptFunctionStubImpl>(node), JSFunction
