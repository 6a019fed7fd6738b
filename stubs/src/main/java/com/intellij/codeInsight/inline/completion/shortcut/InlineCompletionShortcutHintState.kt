// Stand-in for the host platform's setting of the hint shown after a suggestion: the accept shortcut, a choice of
// shortcuts, or nothing (system property inline.completion.shortcut.hint, SHOW_HINT unset).
package com.intellij.codeInsight.inline.completion.shortcut

enum class InlineCompletionShortcutHintState {
  SHOW_HINT, SHOW_CHOICE, INVISIBLE;

  companion object {
    @JvmStatic
    fun getState(): InlineCompletionShortcutHintState = System.getProperty("inline.completion.shortcut.hint")?.let(::valueOf) ?: SHOW_HINT
  }
}
