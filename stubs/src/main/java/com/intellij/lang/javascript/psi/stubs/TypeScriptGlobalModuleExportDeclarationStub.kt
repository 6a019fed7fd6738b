// Stand-in for the JavaScript plugin's stub of a TypeScriptGlobalModuleExportDeclaration.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration

interface TypeScriptGlobalModuleExportDeclarationStub : JSStubElement<TypeScriptGlobalModuleExportDeclaration>
