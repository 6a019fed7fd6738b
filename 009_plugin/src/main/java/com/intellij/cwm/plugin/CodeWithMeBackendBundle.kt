/*
 * Looks up host texts by key and fills their placeholders with MessageFormat.
 */
package com.intellij.cwm.plugin

import java.text.MessageFormat
import java.util.ResourceBundle

/** The texts of the collaboration host, from messages/CodeWithMeBackendBundle.properties. */
object CodeWithMeBackendBundle {
  /**
   * Loaded on the first message call, for the default locale.
   */
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle("messages.CodeWithMeBackendBundle") }

  /**
   * A missing key throws MissingResourceException; "Hi {0}" with "A" gives "Hi A".
   */
  @JvmStatic fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
