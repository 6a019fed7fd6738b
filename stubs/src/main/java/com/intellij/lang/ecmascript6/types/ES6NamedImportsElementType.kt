// Stand-in for the JavaScript plugin's node type of NAMED_IMPORTS.
package com.intellij.lang.ecmascript6.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSStubElement
import com.intellij.psi.PsiElement

class ES6NamedImportsElementType : JSStubElementType<JSStubElement<PsiElement>, PsiElement>("NAMED_IMPORTS")
