// Stand-in for the JavaScript plugin's stub of a TypeScriptExternalModuleReference.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference

interface TypeScriptExternalModuleReferenceStub : JSStubElement<TypeScriptExternalModuleReference>
