// Stand-in for the JavaScript plugin's node type of FUNCTION_PROPERTY.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSStubElement
import com.intellij.psi.PsiElement

class JSFunctionPropertyElementTypeImpl<T> : JSStubElementType<JSStubElement<PsiElement>, PsiElement>("FUNCTION_PROPERTY")
