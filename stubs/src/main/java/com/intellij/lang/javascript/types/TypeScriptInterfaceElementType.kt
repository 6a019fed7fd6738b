// Stand-in for the JavaScript plugin's node type of TYPESCRIPT_INTERFACE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface
import com.intellij.lang.javascript.psi.stubs.TypeScriptInterfaceStub

class TypeScriptInterfaceElementType : JSStubElementType<TypeScriptInterfaceStub, TypeScriptInterface>("TYPESCRIPT_INTERFACE")
