// Stand-in for the JavaScript plugin's node type of number literal type nodes, NUMBER_LITERAL_TYPE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNumberLiteralType
import com.intellij.lang.javascript.psi.stubs.TypeScriptLiteralTypeStub

class TypeScriptNumberLiteralTypeElementType : JSStubElementType<TypeScriptLiteralTypeStub<TypeScriptNumberLiteralType?>, TypeScriptNumberLiteralType?>("NUMBER_LITERAL_TYPE")
