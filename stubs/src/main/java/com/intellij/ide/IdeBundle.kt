// Stand-in for the host platform's IDE texts by key, from messages/IdeBundle.properties; a key with no text stands for itself.
package com.intellij.ide

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

object IdeBundle {
  private val bundle: ResourceBundle? = try { ResourceBundle.getBundle("messages.IdeBundle") } catch (e: MissingResourceException) { null }

  @JvmStatic
  fun message(key: String, vararg params: Any?): String =
    MessageFormat.format(bundle?.takeIf { it.containsKey(key) }?.getString(key) ?: key, *params)
}
