// Stand-in for the host platform's answer to message dialogs in tests and headless runs.
package com.intellij.openapi.ui

object TestDialogManager {
  @Volatile private var answer: ((String) -> Int)? = null

  /** Sets the answer (a Messages button code) that each dialog gets from its message; null shows dialogs again. */
  @JvmStatic
  fun setTestDialog(answer: ((String) -> Int)?) {
    this.answer = answer
  }

  internal fun answer(message: String): Int? = answer?.invoke(message)
}
