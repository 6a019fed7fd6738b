// Stand-in for the JavaScript plugin's node type of object type nodes, OBJECT_TYPE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType
import com.intellij.lang.javascript.psi.stubs.TypeScriptObjectTypeStub

class TypeScriptObjectTypeElementType : JSStubElementType<TypeScriptObjectTypeStub, TypeScriptObjectType>("OBJECT_TYPE")
