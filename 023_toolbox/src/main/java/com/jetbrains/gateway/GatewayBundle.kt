/*
 * Looks up a UI text by key and fills its {0}-style placeholders with MessageFormat; the bundle
 * loads on first use.
 */
package com.jetbrains.gateway

import java.text.MessageFormat
import java.util.ResourceBundle

/** The gateway's UI texts, from messages/GatewayBundle.properties. */
object GatewayBundle {
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle("messages.GatewayBundle") }

  @JvmStatic
  fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
