package com.intellij.uml.utils

import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator

object DiagramProgressUtil {
  /** Stops a cancelled build; else shows [text] as its step. */
  @JvmStatic fun checkAndSetText(progress: ProgressIndicator?, text: String) {
    // Without an indicator there is nothing to check or show.
    if (progress == null) return
    // Checked before the text is set, so a cancelled build shows no new step.
    if (progress.isCanceled) throw ProcessCanceledException()
    progress.text = text
  }
}
