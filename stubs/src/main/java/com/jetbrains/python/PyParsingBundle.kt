// Stand-in for the Python plugin's parser messages, by key.
package com.jetbrains.python

import java.text.MessageFormat

object PyParsingBundle {
  private val texts = mapOf("unexpected.expression.syntax" to "Unexpected expression syntax")

  @JvmStatic
  fun message(key: String, vararg params: Any): String = MessageFormat.format(texts[key] ?: key, *params)
}
