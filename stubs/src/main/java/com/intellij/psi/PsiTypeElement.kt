// Stand-in for the Java plugin's PSI: a type as written.
package com.intellij.psi

interface PsiTypeElement : PsiElement
