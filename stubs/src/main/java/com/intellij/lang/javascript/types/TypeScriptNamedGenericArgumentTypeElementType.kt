// Stand-in for the JavaScript plugin's node type of named generic argument type nodes, NAMED_GENERIC_ARG.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNamedGenericArgumentType
import com.intellij.lang.javascript.psi.stubs.TypeScriptNamedGenericArgumentTypeStub

class TypeScriptNamedGenericArgumentTypeElementType : JSStubElementType<TypeScriptNamedGenericArgumentTypeStub, TypeScriptNamedGenericArgumentType?>("NAMED_GENERIC_ARG")
