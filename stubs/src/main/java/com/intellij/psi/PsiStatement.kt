// Stand-in for the Java plugin's PSI: a statement.
package com.intellij.psi

interface PsiStatement : PsiElement
