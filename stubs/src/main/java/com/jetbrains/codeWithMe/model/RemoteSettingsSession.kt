// Stand-in for the remote-development protocol's settings session: the backend pages the frontend has open, by id.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.ViewableMap

class RemoteSettingsSession {
  val configurablesModels = ViewableMap<String, ConfigurableModel>()
}
