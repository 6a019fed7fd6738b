/*
 * Looks up Node.js plugin messages by key and fills their placeholders; messagePointer defers the
 * lookup and formatting until its Supplier is called, so the text is read when it is used, not
 * when the pointer is made.
 */
package com.jetbrains.nodejs

import org.jetbrains.annotations.PropertyKey
import java.text.MessageFormat
import java.util.ResourceBundle
import java.util.function.Supplier

private const val BUNDLE = "messages.NodeJSBundle"

/** The Node.js plugin's messages, from messages/NodeJSBundle.properties. */
object NodeJSBundle {
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(BUNDLE, java.util.Locale.ROOT, NodeJSBundle::class.java.classLoader) }

  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String =
    MessageFormat.format(bundle.getString(key), *params)

  @JvmStatic
  fun messagePointer(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): Supplier<String> = Supplier { message(key, *params) }
}
