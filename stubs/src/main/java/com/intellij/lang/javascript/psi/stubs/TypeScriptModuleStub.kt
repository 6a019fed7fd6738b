// Stand-in for the JavaScript plugin's stub of a TypeScriptModule.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule

interface TypeScriptModuleStub : JSStubElement<TypeScriptModule>
