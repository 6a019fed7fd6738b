package com.jetbrains.rdserver.unattendedHost

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

/** The unattended host's texts by key, from `messages/CodeWithMeUnattendedHostBundle.properties`; a key with no text stands for itself. */
object CodeWithMeUnattendedHostBundle {
  /**
   * A missing bundle gives null, so message still works and every key stands for itself.
   */
  private val bundle: ResourceBundle? =
    try { ResourceBundle.getBundle("messages.CodeWithMeUnattendedHostBundle") } catch (e: MissingResourceException) { null }

  /**
   * A key with no text is used as the pattern, so params are still formatted into it.
   */
  fun message(key: String, vararg params: Any?): String =
    MessageFormat.format(bundle?.takeIf { it.containsKey(key) }?.getString(key) ?: key, *params)
}
