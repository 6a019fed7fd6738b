// Stand-in for the Java plugin's analysis messages, by key (texts plainly worded from their keys).
package com.intellij.java.analysis

import java.text.MessageFormat

object JavaAnalysisBundle {
  private val texts = mapOf("reassign.variable.display.name" to "Reassigned variable")

  @JvmStatic
  fun message(key: String, vararg params: Any): String = MessageFormat.format(texts[key] ?: key, *params)
}
