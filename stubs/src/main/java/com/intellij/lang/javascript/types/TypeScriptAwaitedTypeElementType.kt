// Stand-in for the JavaScript plugin's node type of awaited type nodes, AWAITED_TYPE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptAwaitedType
import com.intellij.lang.javascript.psi.stubs.TypeScriptAwaitedTypeStub

class TypeScriptAwaitedTypeElementType : JSStubElementType<TypeScriptAwaitedTypeStub, TypeScriptAwaitedType?>("AWAITED_TYPE")
