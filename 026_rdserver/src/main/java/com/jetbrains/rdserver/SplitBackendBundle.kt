package com.jetbrains.rdserver

import java.text.MessageFormat
import java.util.MissingResourceException
import java.util.ResourceBundle

/** The backend's texts by key, from `messages/SplitBackendBundle.properties`; a key with no text stands for itself. */
object SplitBackendBundle {
  /**
   * A missing bundle becomes null, so every message falls back to its key instead of failing when
   * the object is initialised.
   */
  private val bundle: ResourceBundle? = try { ResourceBundle.getBundle("messages.SplitBackendBundle") } catch (e: MissingResourceException) { null }

  /**
   * The fallback key is also run through MessageFormat, so its braces and quotes are parsed.
   */
  fun message(key: String, vararg params: Any?): String =
    MessageFormat.format(bundle?.takeIf { it.containsKey(key) }?.getString(key) ?: key, *params)
}
