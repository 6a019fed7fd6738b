// Stand-in for the JavaScript plugin's node type of parenthesized type nodes, PARENTHESIZED.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptParenthesizedType
import com.intellij.lang.javascript.psi.stubs.TypeScriptParenthesizedTypeStub

class TypescriptParenthesizedTypeElementType : JSStubElementType<TypeScriptParenthesizedTypeStub, TypeScriptParenthesizedType?>("PARENTHESIZED")
