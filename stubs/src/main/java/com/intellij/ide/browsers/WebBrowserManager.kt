// Stand-in for the host platform's browser settings: how a web preview reloads.
package com.intellij.ide.browsers

class WebBrowserManager private constructor() {
  var webPreviewReloadMode: ReloadMode = ReloadMode.RELOAD_ON_SAVE

  companion object {
    private val instance = WebBrowserManager()

    @JvmStatic
    fun getInstance(): WebBrowserManager = instance
  }
}
