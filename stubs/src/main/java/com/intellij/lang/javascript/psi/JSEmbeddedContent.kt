// Stand-in for the JavaScript plugin's script embedded in another language's file (a <script> body, an attribute value).
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement

interface JSEmbeddedContent : PsiElement
