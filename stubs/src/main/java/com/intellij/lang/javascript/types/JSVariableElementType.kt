// Stand-in for the JavaScript plugin's node type of VARIABLE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.stubs.JSVariableStub

class JSVariableElementType : JSStubElementType<JSVariableStub<JSVariable>, JSVariable>("VARIABLE")
