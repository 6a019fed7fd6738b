/*
 * Looks up the Maven diagram's texts by key, loading the bundle on first use and letting
 * MessageFormat fill the placeholders.
 */
package com.intellij.uml.maven

import java.text.MessageFormat
import java.util.ResourceBundle
import java.util.function.Supplier

/** The Maven diagram's texts, by key from messages/UmlMavenBundle.properties. */
object UmlMavenBundle {
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle("messages.UmlMavenBundle") }

  @JvmStatic fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)

  /**
   * The text is formatted on each get of the supplier, so making the pointer neither loads the
   * bundle nor reads the key.
   */
  @JvmStatic fun messagePointer(key: String, vararg params: Any?): Supplier<String> = Supplier { message(key, *params) }
}
