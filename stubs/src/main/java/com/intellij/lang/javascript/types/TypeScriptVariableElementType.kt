// Stand-in for the JavaScript plugin's node type of variable nodes, TYPESCRIPT_VARIABLE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.stubs.JSVariableStub

class TypeScriptVariableElementType : JSStubElementType<JSVariableStub<JSVariable>, JSVariable?>("TYPESCRIPT_VARIABLE")
