// Stand-in for the host platform's application-wide listener of balloons being shown.
package com.intellij.openapi.ui.popup

import com.intellij.util.messages.Topic

interface BalloonListener {
  fun balloonShown(balloon: Balloon)

  companion object {
    @JvmField val TOPIC: Topic<BalloonListener> = Topic(BalloonListener::class.java)
  }
}
