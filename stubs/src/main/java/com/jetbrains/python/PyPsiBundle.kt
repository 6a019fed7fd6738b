// Stand-in for the Python plugin's inspection messages, by key, with {0} parameters.
package com.jetbrains.python

import java.text.MessageFormat

object PyPsiBundle {
  private val texts = mapOf("INSP.duplicate.keys.dictionary.contains.duplicate.keys" to "Dictionary contains duplicate keys ''{0}''")

  @JvmStatic
  fun message(key: String, vararg params: Any): String = MessageFormat.format(texts[key] ?: key, *params)
}
