/*
 * Loads the JavaScript debugger's messages and formats them with their parameters.
 */
package com.intellij.javascript.debugger

import org.jetbrains.annotations.PropertyKey
import java.text.MessageFormat
import java.util.ResourceBundle

private const val BUNDLE = "messages.JSDebuggerBundle"

/** The JavaScript debugger's messages, from messages/JSDebuggerBundle.properties. */
object JSDebuggerBundle {
  /**
   * Loaded once on first use; the ROOT locale selects the base properties file.
   */
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(BUNDLE, java.util.Locale.ROOT, JSDebuggerBundle::class.java.classLoader) }

  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String =
    MessageFormat.format(bundle.getString(key), *params)
}
