// Stand-in for the JavaScript plugin's node type of string literal type nodes, STRING_LITERAL_TYPE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptStringLiteralType
import com.intellij.lang.javascript.psi.stubs.TypeScriptLiteralTypeStub

class TypeScriptStringLiteralTypeElementType : JSStubElementType<TypeScriptLiteralTypeStub<TypeScriptStringLiteralType?>, TypeScriptStringLiteralType?>("STRING_LITERAL_TYPE")
