// Stand-in for the data-grid plugin's message bundle: texts by key from messages/DataGridBundle.properties.
package com.intellij.database

import java.text.MessageFormat
import java.util.ResourceBundle

object DataGridBundle {
  private val bundle by lazy { ResourceBundle.getBundle("messages.DataGridBundle") }

  @JvmStatic
  fun message(key: String, vararg params: Any?): String =
    MessageFormat.format(if (bundle.containsKey(key)) bundle.getString(key) else "!$key!", *params)
}
