// Stand-in for the JavaScript plugin's stub of a TypeScriptImplicitModule.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptImplicitModule

interface TypeScriptImplicitModuleStub : JSStubElement<TypeScriptImplicitModule>
