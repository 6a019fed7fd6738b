package com.intellij.ml.llm.sql.completion.cloud.context

import com.intellij.psi.PsiElement

/** A built context: its text, and the elements whose text it took beside the completion element. */
data class ContextAndAttachment(val context: String, val attachment: List<PsiElement>)
