// Stand-in for the JavaScript plugin's node type of ES6_DECORATOR_DECLARATION.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSStubElement
import com.intellij.psi.PsiElement

class ES6DecoratorDeclarationElementType : JSStubElementType<JSStubElement<PsiElement>, PsiElement>("ES6_DECORATOR_DECLARATION")
