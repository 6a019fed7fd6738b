/*
 * Formats localized messages: the bundle loads on first use, and each key's pattern is filled with
 * its parameters by MessageFormat.
 */
package com.intellij.ml.llm.completion.cloud

import java.text.MessageFormat
import java.util.ResourceBundle

object CloudCompletionBundle {
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle("messages.CloudCompletionBundle") }

  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
