// Stand-in for the host platform's common texts by key, from messages/CommonBundle.properties; a key with no text
// stands for itself. The button labels of dialogs.
package com.intellij

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

object CommonBundle {
  private val bundle: ResourceBundle? = try { ResourceBundle.getBundle("messages.CommonBundle") } catch (e: MissingResourceException) { null }

  @JvmStatic
  fun message(key: String, vararg params: Any?): String =
    MessageFormat.format(bundle?.takeIf { it.containsKey(key) }?.getString(key) ?: key, *params)

  @JvmStatic
  fun getOkButtonText(): String = "OK"

  @JvmStatic
  fun getCancelButtonText(): String = "Cancel"

  @JvmStatic
  fun getErrorTitle(): String = "Error"
}
