// Stand-in for the Java plugin's PSI: white space between tokens.
package com.intellij.psi

interface PsiWhiteSpace : PsiElement
