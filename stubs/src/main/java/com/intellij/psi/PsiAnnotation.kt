// Stand-in for the Java plugin's PSI: an annotation.
package com.intellij.psi

interface PsiAnnotation : PsiElement
