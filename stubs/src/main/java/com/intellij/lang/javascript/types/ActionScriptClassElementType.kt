// Stand-in for the JavaScript plugin's node type of ACTIONSCRIPT_CLASS.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.stubs.JSStubElement

class ActionScriptClassElementType : JSStubElementType<JSStubElement<JSClass>, JSClass>("ACTIONSCRIPT_CLASS")
