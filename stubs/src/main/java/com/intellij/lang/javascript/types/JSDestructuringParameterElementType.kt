// Stand-in for the JavaScript plugin's node type of DESTRUCTURING_PARAMETER.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSParameterStub

class JSDestructuringParameterElementType : JSStubElementType<JSParameterStub, JSParameter>("DESTRUCTURING_PARAMETER")
