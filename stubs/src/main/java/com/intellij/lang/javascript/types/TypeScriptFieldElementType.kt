// Stand-in for the JavaScript plugin's node type of field nodes, TYPESCRIPT_FIELD.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.stubs.JSVariableStub

class TypeScriptFieldElementType : JSStubElementType<JSVariableStub<JSVariable>, JSVariable?>("TYPESCRIPT_FIELD")
