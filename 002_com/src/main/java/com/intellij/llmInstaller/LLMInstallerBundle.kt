/*
 * Looks up a message by key and fills its {0}-style placeholders with params.
 */
package com.intellij.llmInstaller

import java.text.MessageFormat
import java.util.ResourceBundle

object LLMInstallerBundle {
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle("messages.LLMInstallerBundle") }

  /**
   * Throws when key is missing from the bundle.
   */
  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
