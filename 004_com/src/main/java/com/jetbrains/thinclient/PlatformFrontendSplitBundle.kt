package com.jetbrains.thinclient

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

/** The frontend's texts by key, from messages/PlatformFrontendSplitBundle.properties; a key with no text stands for itself. */
object PlatformFrontendSplitBundle {
  /**
   * Null when the bundle file is absent, so every message then returns its key.
   */
  private val bundle: ResourceBundle? = try { ResourceBundle.getBundle("messages.PlatformFrontendSplitBundle") } catch (e: MissingResourceException) { null }

  /**
   * A missing key is itself formatted: message("a {0}", 1) gives "a 1". Single quotes in any
   * pattern follow MessageFormat's quoting rules.
   */
  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle?.takeIf { it.containsKey(key) }?.getString(key) ?: key, *params)
}
