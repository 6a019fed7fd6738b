/*
 * Looks up the diagrams plugin's texts by key; the bundle loads on the first message call, not
 * when the object is made.
 */
package com.intellij.uml.utils

import java.text.MessageFormat
import java.util.ResourceBundle
import java.util.function.Supplier

/** The diagrams plugin's texts, by key from messages/DiagramBundle.properties. */
object DiagramBundle {
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle("messages.DiagramBundle") }

  /**
   * MessageFormat treats single quotes as escapes, so an apostrophe meant literally has to be
   * doubled in the properties file.
   */
  @JvmStatic fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)

  @JvmStatic fun messagePointer(key: String, vararg params: Any?): Supplier<String> = Supplier { message(key, *params) }
}
