// Stand-in for the JavaScript plugin's node type of global module export declaration nodes, TYPESCRIPT_GLOBAL_MODULE_EXPORT.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration
import com.intellij.lang.javascript.psi.stubs.TypeScriptGlobalModuleExportDeclarationStub

class TypeScriptGlobalModuleExportDeclarationElementType : JSStubElementType<TypeScriptGlobalModuleExportDeclarationStub, TypeScriptGlobalModuleExportDeclaration?>("TYPESCRIPT_GLOBAL_MODULE_EXPORT")
