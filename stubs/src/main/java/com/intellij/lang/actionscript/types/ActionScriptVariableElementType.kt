// Stand-in for the JavaScript plugin's node type of ACTIONSCRIPT_VARIABLE.
package com.intellij.lang.actionscript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.stubs.JSVariableStub

class ActionScriptVariableElementType : JSStubElementType<JSVariableStub<JSVariable>, JSVariable>("ACTIONSCRIPT_VARIABLE")
