// Stand-in for the JavaScript plugin's node type of entity name nodes, ENTITY_NAME.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.TypeScriptEntityNameStub
import com.intellij.lang.typescript.psi.TypeScriptEntityName

class TypeScriptEntityNameElementType : JSStubElementType<TypeScriptEntityNameStub, TypeScriptEntityName?>("ENTITY_NAME")
