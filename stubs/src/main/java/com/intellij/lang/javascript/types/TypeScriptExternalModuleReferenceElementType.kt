// Stand-in for the JavaScript plugin's node type of external module reference nodes, EXTERNAL_MODULE_REFERENCE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.TypeScriptExternalModuleReferenceStub
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference

class TypeScriptExternalModuleReferenceElementType : JSStubElementType<TypeScriptExternalModuleReferenceStub, TypeScriptExternalModuleReference?>("EXTERNAL_MODULE_REFERENCE")
