// Stand-in for the host platform's action texts; only the reveal-in-file-manager text is known here.
package com.intellij.idea

import java.text.MessageFormat

object ActionsBundle {
  private val texts = mapOf("action.RevealIn.name.other" to "Reveal in {0}")

  @JvmStatic
  fun message(key: String, vararg params: Any): String = MessageFormat.format(texts[key] ?: key, *params)
}
