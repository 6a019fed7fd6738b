// Stand-in for the browser debug protocol's URL kinds: the browser's own scripts and non-page URLs.
package org.jetbrains.wip

import com.intellij.util.Url

/** A script the browser or Node injects itself ("node:internal/…", "chrome-extension://…", "extensions::…"). */
fun isInternalScriptUrl(url: Url): Boolean =
  url.scheme in setOf("node", "chrome-extension", "extensions", "chrome", "devtools") && url.toExternalForm().let { it.startsWith("node:internal") || !it.startsWith("node:") }

/** A URL that is not an ordinary page or file address (anything but http, https and file, and no scheme). */
fun isSpecialUrl(url: Url): Boolean = url.scheme != null && url.scheme !in setOf("http", "https", "file")
