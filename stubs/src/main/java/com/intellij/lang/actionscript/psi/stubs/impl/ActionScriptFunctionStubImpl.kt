// Stand-in for the JavaScript plugin's stub of an ActionScript function.
package com.intellij.lang.actionscript.psi.stubs.impl

import com.intellij.lang.actionscript.psi.impl.ActionScriptFunctionImpl
import com.intellij.lang.javascript.psi.stubs.JSFunctionStub

abstract class ActionScriptFunctionStubImpl : JSFunctionStub<ActionScriptFunctionImpl>
