// Stand-in for the host platform's token of an XML file, such as a tag's name.
package com.intellij.psi.xml

import com.intellij.psi.PsiElement

interface XmlToken : PsiElement
