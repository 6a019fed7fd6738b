// Stand-in for the JavaScript plugin's node type of IMPORT_DECLARATION.
package com.intellij.lang.ecmascript6.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSStubElement
import com.intellij.psi.PsiElement

class ES6ImportDeclarationElementType : JSStubElementType<JSStubElement<PsiElement>, PsiElement>("IMPORT_DECLARATION")
