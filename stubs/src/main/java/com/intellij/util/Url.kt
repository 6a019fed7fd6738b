// Stand-in for the host platform's URL: scheme, authority, path and parameters ("?a=b" or "#x"), or a local path.
package com.intellij.util

interface Url {
  val scheme: String?
  val authority: String?
  val path: String
  val parameters: String?

  /** A file path without a scheme, or a "file" URL. */
  val isInLocalFileSystem: Boolean get() = scheme == null || scheme == "file"

  fun toExternalForm(): String

  /** The same URL without its parameters. */
  fun trimParameters(): Url
}
