// Stand-in for the JavaScript plugin's node type of parameter list nodes, TYPESCRIPT_PARAMETER_LIST.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSParameterList
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSParameterListStub

class TypeScriptParameterListElementType : JSStubElementType<JSParameterListStub, JSParameterList?>("TYPESCRIPT_PARAMETER_LIST")
