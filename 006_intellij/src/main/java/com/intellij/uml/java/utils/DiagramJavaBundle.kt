package com.intellij.uml.java.utils

import java.text.MessageFormat
import java.util.ResourceBundle

/** The Java diagrams' texts, by key from messages/DiagramJavaBundle.properties. */
object DiagramJavaBundle {
  /**
   * Loaded on the first message. A missing key throws MissingResourceException.
   */
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle("messages.DiagramJavaBundle") }

  /**
   * MessageFormat treats apostrophes as quotes, so a literal one in the text is written twice.
   */
  @JvmStatic fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
