// Stand-in for the JavaScript plugin's node type of XML_ATTRIBUTE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.stubs.JSStubElement
import com.intellij.psi.PsiElement

class JSXmlAttributeElementType : JSStubElementType<JSStubElement<PsiElement>, PsiElement>("XML_ATTRIBUTE")
