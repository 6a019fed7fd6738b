// Stand-in for the host platform's texts of split mode by key, from messages/PlatformSplitBundle.properties; a key with no text
// stands for itself.
package com.jetbrains.rd.platform.codeWithMe

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

object PlatformSplitBundle {
  private val bundle: ResourceBundle? = try { ResourceBundle.getBundle("messages.PlatformSplitBundle") } catch (e: MissingResourceException) { null }

  @JvmStatic
  fun message(key: String, vararg params: Any?): String =
    MessageFormat.format(bundle?.takeIf { it.containsKey(key) }?.getString(key) ?: key, *params)
}
