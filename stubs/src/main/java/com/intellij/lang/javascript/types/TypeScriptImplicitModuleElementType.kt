// Stand-in for the JavaScript plugin's node type of implicit module nodes, IMPLICIT_MODULE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImplicitModule
import com.intellij.lang.javascript.psi.stubs.TypeScriptImplicitModuleStub

class TypeScriptImplicitModuleElementType : JSStubElementType<TypeScriptImplicitModuleStub, TypeScriptImplicitModule?>("IMPLICIT_MODULE")
