// Stand-in for the host platform's listener of the application's start and close, told through the message bus.
package com.intellij.ide

import com.intellij.util.messages.Topic

interface AppLifecycleListener {
  fun appStarted() {}

  fun appWillBeClosed(isRestart: Boolean) {}

  companion object {
    @JvmField val TOPIC = Topic(AppLifecycleListener::class.java)
  }
}
