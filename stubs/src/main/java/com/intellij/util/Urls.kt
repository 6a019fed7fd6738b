// Stand-in for the host platform's URL factory.
package com.intellij.util

import java.net.URI

object Urls {
  /** The URL of the already encoded [url]; throws IllegalArgumentException if it does not parse. */
  @JvmStatic
  fun newFromEncoded(url: String): Url {
    val uri = URI.create(url)
    return object : Url {
      override fun toExternalForm(): String = uri.toString()
      override fun toString(): String = toExternalForm()
      override fun equals(other: Any?): Boolean = other is Url && other.toExternalForm() == toExternalForm()
      override fun hashCode(): Int = toExternalForm().hashCode()
    }
  }
}
