// Stand-in for the Java plugin's PSI: a block of statements.
package com.intellij.psi

interface PsiCodeBlock : PsiElement
