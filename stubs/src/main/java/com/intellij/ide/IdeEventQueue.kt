// Stand-in for the host platform's event queue: an event is dispatched to the component it is for.
package com.intellij.ide

import java.awt.AWTEvent
import java.awt.Component

class IdeEventQueue private constructor() {
  fun dispatchEvent(event: AWTEvent) {
    (event.source as? Component)?.dispatchEvent(event)
  }

  companion object {
    private val instance = IdeEventQueue()

    @JvmStatic fun getInstance(): IdeEventQueue = instance
  }
}
