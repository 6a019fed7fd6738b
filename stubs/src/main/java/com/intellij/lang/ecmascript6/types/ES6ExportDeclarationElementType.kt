// Stand-in for the JavaScript plugin's node type of EXPORT_DECLARATION.
package com.intellij.lang.ecmascript6.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSStubElement
import com.intellij.psi.PsiElement

class ES6ExportDeclarationElementType : JSStubElementType<JSStubElement<PsiElement>, PsiElement>("EXPORT_DECLARATION")
