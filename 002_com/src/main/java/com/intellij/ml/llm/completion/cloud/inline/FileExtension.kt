package com.intellij.ml.llm.completion.cloud.inline

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest

/** The extension of the file completion is asked in; null for a file without one. */
fun InlineCompletionRequest.getFileExtension(): String? = file.virtualFile.extension
