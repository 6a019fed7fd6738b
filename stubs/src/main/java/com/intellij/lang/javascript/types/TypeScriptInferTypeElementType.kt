// Stand-in for the JavaScript plugin's node type of infer type nodes, INFER_TYPE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType
import com.intellij.lang.javascript.psi.stubs.TypeScriptInferTypeStub

class TypeScriptInferTypeElementType : JSStubElementType<TypeScriptInferTypeStub, TypeScriptInferType?>("INFER_TYPE")
