// Stand-in for the JavaScript plugin's node type of parameter nodes, TYPESCRIPT_PARAMETER.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSParameterStub

class TypeScriptParameterElementType : JSStubElementType<JSParameterStub, JSParameter>("TYPESCRIPT_PARAMETER")
