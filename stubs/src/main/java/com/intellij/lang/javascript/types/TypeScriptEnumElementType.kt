// Stand-in for the JavaScript plugin's node type of TYPESCRIPT_ENUM.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum
import com.intellij.lang.javascript.psi.stubs.TypeScriptEnumStub

class TypeScriptEnumElementType : JSStubElementType<TypeScriptEnumStub, TypeScriptEnum>("TYPESCRIPT_ENUM")
