// Stand-in for the Java plugin's PSI: a switch statement or expression.
package com.intellij.psi

interface PsiSwitchBlock : PsiElement
