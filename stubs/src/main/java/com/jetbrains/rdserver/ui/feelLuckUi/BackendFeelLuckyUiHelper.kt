// Stand-in for the split-mode backend's helper that runs a client's UI interaction under the mark of what it comes from.
package com.jetbrains.rdserver.ui.feelLuckUi

import com.intellij.openapi.client.ClientAppSession
import java.util.concurrent.ConcurrentHashMap

class BackendFeelLuckyUiHelper private constructor() {
  private val current = ThreadLocal<FeelLuckyUiMarker?>()

  /** Runs [action] under [marker]. */
  fun <T> executeWithUiInteractionMarker(marker: FeelLuckyUiMarker, action: () -> T): T {
    val previous = current.get()
    current.set(marker)
    try {
      return action()
    }
    finally {
      current.set(previous)
    }
  }

  /** Runs [action], which makes a popup of a component, with such popups allowed to show on the client. */
  fun <T> allowComponentPopup(action: () -> T): T = executeWithUiInteractionMarker(BeControlsFeelLuckyUiMarker(), action)

  /** Runs [action] under [marker]; an error it throws is given back, not thrown. */
  fun tryExecuteWithUiInteractionMarker(marker: FeelLuckyUiMarker, action: () -> Unit): Throwable? =
    runCatching { executeWithUiInteractionMarker(marker, action) }.exceptionOrNull()

  companion object {
    private val helpers = ConcurrentHashMap<ClientAppSession, BackendFeelLuckyUiHelper>()

    @JvmStatic fun getInstance(session: ClientAppSession): BackendFeelLuckyUiHelper = helpers.computeIfAbsent(session) { BackendFeelLuckyUiHelper() }
  }
}
