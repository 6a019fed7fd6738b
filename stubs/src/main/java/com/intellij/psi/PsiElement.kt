// Stand-in for the host platform's PSI element: a node of a parsed file.
package com.intellij.psi

interface PsiElement
