// Stand-in for the host platform's PSI element that may hold references to symbols outside PSI.
package com.intellij.model.psi

import com.intellij.psi.PsiElement

interface PsiExternalReferenceHost : PsiElement
