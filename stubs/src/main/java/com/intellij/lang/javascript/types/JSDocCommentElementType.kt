// Stand-in for the JavaScript plugin's node type of DOC_COMMENT.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment
import com.intellij.lang.javascript.psi.stubs.JSDocCommentStub

class JSDocCommentElementType : JSStubElementType<JSDocCommentStub, JSDocComment>("DOC_COMMENT")
