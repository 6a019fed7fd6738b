// Stand-in for the JavaScript plugin's node type of tag type argument list nodes, TSX_TAG_TYPE_ARGUMENT_LIST.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeArgumentListStub

class TsxTagTypeArgumentListElementType : JSStubElementType<TypeScriptTypeArgumentListStub, TypeScriptTypeArgumentList?>("TSX_TAG_TYPE_ARGUMENT_LIST")
