// Stand-in for the backend's host of the Settings dialog shown to clients: the client property of its window.
package com.jetbrains.rdserver.options

object BackendRemoteSettingsHost {
  const val SETTINGS_HOST_WINDOW_KEY = "BackendRemoteSettingsHost.settingsHostWindow"
}
