// Stand-in for the JavaScript plugin's stub of a TypeScriptInterface.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface

interface TypeScriptInterfaceStub : JSStubElement<TypeScriptInterface>
