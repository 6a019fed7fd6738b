// Stand-in for the host platform's URL factory.
package com.intellij.util

import java.net.URI

object Urls {
  private data class UrlImpl(override val scheme: String?, override val authority: String?, override val path: String,
                             override val parameters: String?) : Url {
    override fun toExternalForm(): String =
      (if (scheme == null) "" else if (authority == null) "$scheme:" else "$scheme://$authority") + path + (parameters ?: "")

    override fun trimParameters(): Url = if (parameters == null) this else copy(parameters = null)

    override fun toString(): String = toExternalForm()
  }

  /** The URL of the already encoded [url]; throws IllegalArgumentException if it does not parse. */
  @JvmStatic
  fun newFromEncoded(url: String): Url {
    val uri = URI.create(url)
    val parameters = listOfNotNull(uri.rawQuery?.let { "?$it" }, uri.rawFragment?.let { "#$it" }).joinToString("").ifEmpty { null }
    return UrlImpl(uri.scheme, uri.rawAuthority, uri.rawPath ?: uri.rawSchemeSpecificPart, parameters)
  }

  /** A URL kept as it is written: all of it is the path. */
  @JvmStatic
  fun newUnparsable(url: String): Url = UrlImpl(null, null, url, null)

  /** "scheme://authority/path?parameters", "scheme:path" or a plain path, as written in the IDE. */
  @JvmStatic
  fun newFromIdea(url: CharSequence): Url {
    val text = url.toString()
    val match = Regex("^([a-zA-Z][a-zA-Z0-9+.-]*)://([^/?#]*)([^?#]*)(.*)$").matchEntire(text)
    if (match != null) {
      val (scheme, authority, path, parameters) = match.destructured
      return UrlImpl(scheme, authority, path.ifEmpty { "/" }, parameters.ifEmpty { null })
    }
    val colon = text.indexOf(':')
    if (colon > 1 && !text.substring(0, colon).contains('/')) return UrlImpl(text.substring(0, colon), null, text.substring(colon + 1), null)
    return UrlImpl(null, null, text, null)
  }
}
