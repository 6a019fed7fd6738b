// Stand-in for the JavaScript plugin's node type of STATIC_BLOCK.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSStubElement
import com.intellij.psi.PsiElement

class JSStaticBlockElementType : JSStubElementType<JSStubElement<PsiElement>, PsiElement>("STATIC_BLOCK")
