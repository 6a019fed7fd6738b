package com.intellij.clouds.docker.gateway.ui

import com.intellij.psi.PsiComment
import com.intellij.psi.PsiFile

/** The first child of the file that is neither blank text nor a comment. */
fun PsiFile.getFirstChildExceptSpacesAndComments() = children.firstOrNull { it !is PsiComment && it.text.isNotBlank() }
