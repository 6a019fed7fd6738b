// Stand-in for the JavaScript plugin's node type of ACTIONSCRIPT_PARAMETER.
package com.intellij.lang.actionscript.types

import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSParameterStub

class ActionScriptParameterElementType : JSStubElementType<JSParameterStub, JSParameter>("ACTIONSCRIPT_PARAMETER")
