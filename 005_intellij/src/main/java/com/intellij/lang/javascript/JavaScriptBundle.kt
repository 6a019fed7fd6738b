/*
 * Formats the plugin's messages: each key is looked up in one resource bundle loaded on first use,
 * and its parameters are filled in by MessageFormat.
 */
package com.intellij.lang.javascript

import org.jetbrains.annotations.PropertyKey
import java.text.MessageFormat
import java.util.ResourceBundle
import java.util.function.Supplier

private const val BUNDLE = "messages.JavaScriptBundle"

/** The JavaScript plugin's messages, from messages/JavaScriptBundle.properties. */
object JavaScriptBundle {
  /**
   * The root locale asks for the base properties file.
   */
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(BUNDLE, java.util.Locale.ROOT, JavaScriptBundle::class.java.classLoader) }

  /**
   * A key missing from the bundle makes getString throw MissingResourceException.
   */
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String =
    MessageFormat.format(bundle.getString(key), *params)

  /** The message, read when it is asked for. */
  @JvmStatic
  fun messagePointer(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): Supplier<String> = Supplier { message(key, *params) }
}
