// Stand-in for the host platform's PSI comment: a comment of a parsed file.
package com.intellij.psi

interface PsiComment : PsiElement
