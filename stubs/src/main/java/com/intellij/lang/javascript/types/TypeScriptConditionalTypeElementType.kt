// Stand-in for the JavaScript plugin's node type of conditional type nodes, CONDITIONAL_TYPE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConditionalType
import com.intellij.lang.javascript.psi.stubs.TypeScriptConditionalTypeStub

class TypeScriptConditionalTypeElementType : JSStubElementType<TypeScriptConditionalTypeStub, TypeScriptConditionalType?>("CONDITIONAL_TYPE")
