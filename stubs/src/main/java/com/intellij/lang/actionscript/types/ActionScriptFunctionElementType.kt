// Stand-in for the JavaScript plugin's node type of ACTIONSCRIPT_FUNCTION.
package com.intellij.lang.actionscript.types

import com.intellij.lang.actionscript.psi.impl.ActionScriptFunctionImpl
import com.intellij.lang.actionscript.psi.stubs.impl.ActionScriptFunctionStubImpl
import com.intellij.lang.javascript.psi.JSStubElementType

class ActionScriptFunctionElementType : JSStubElementType<ActionScriptFunctionStubImpl, ActionScriptFunctionImpl>("ACTIONSCRIPT_FUNCTION")
