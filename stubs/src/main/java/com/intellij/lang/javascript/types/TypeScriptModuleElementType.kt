// Stand-in for the JavaScript plugin's node type of TYPESCRIPT_MODULE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule
import com.intellij.lang.javascript.psi.stubs.TypeScriptModuleStub

class TypeScriptModuleElementType : JSStubElementType<TypeScriptModuleStub, TypeScriptModule>("TYPESCRIPT_MODULE")
