// Stand-in for the JavaScript plugin's manager of libraries served from CDNs: the libraries it was told of, by URL.
package com.intellij.lang.javascript.library

object JSCDNLibManager {
  /** A CDN library: its name, its minified URL and the URL of its readable version. */
  class JSCDNLibrary(private val libraryName: String, val url: String, private val nonMinifiedUrl: String) {
    fun getLibraryName(): String = libraryName
    fun getNonMinifiedUrl(forDownload: Boolean): String = nonMinifiedUrl
  }

  @JvmField
  val libraries = java.util.concurrent.CopyOnWriteArrayList<JSCDNLibrary>()

  @JvmStatic
  fun getLibraryForUrl(url: String): JSCDNLibrary? = libraries.firstOrNull { it.url == url }
}
