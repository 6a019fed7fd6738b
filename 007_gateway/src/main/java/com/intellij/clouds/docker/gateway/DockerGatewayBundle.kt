/*
 * Formats messages from the DockerGatewayBundle resource bundle, which is loaded on first use.
 */
package com.intellij.clouds.docker.gateway

import java.text.MessageFormat
import java.util.ResourceBundle

/**
 * The messages of the dev-container deployment (messages/DockerGatewayBundle.properties).
 */
object DockerGatewayBundle {
  private val bundle by lazy { ResourceBundle.getBundle("messages.DockerGatewayBundle") }

  /**
   * A missing key throws MissingResourceException, and params fill {0}, {1}, and so on.
   */
  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
