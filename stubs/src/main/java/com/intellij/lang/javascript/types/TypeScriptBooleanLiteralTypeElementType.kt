// Stand-in for the JavaScript plugin's node type of boolean literal type nodes, BOOLEAN_LITERAL_TYPE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptBooleanLiteralType
import com.intellij.lang.javascript.psi.stubs.TypeScriptLiteralTypeStub

class TypeScriptBooleanLiteralTypeElementType : JSStubElementType<TypeScriptLiteralTypeStub<TypeScriptBooleanLiteralType?>, TypeScriptBooleanLiteralType?>("BOOLEAN_LITERAL_TYPE")
