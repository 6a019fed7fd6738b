// Stand-in for the host platform's URLs of a file to open in a browser; with no built-in web server here, its file URL.
package com.intellij.ide.browsers

import com.intellij.util.Url
import com.intellij.util.Urls

class WebBrowserService private constructor() {
  fun getUrlsToOpen(request: OpenInBrowserRequest, preferLocalUrl: Boolean): Collection<Url> =
    listOf(Urls.newFromIdea("file://" + request.file.virtualFile.path))

  companion object {
    private val instance = WebBrowserService()

    @JvmStatic
    fun getInstance(): WebBrowserService = instance
  }
}
