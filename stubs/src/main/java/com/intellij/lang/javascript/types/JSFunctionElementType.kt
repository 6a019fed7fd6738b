// Stand-in for the JavaScript plugin's node type of FUNCTION_DECLARATION.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSFunctionStub

class JSFunctionElementType : JSStubElementType<JSFunctionStub<JSFunction>, JSFunction>("FUNCTION_DECLARATION")
