// Stand-in for the remote-development launcher's listener of welcome-screen tab selection.
package com.jetbrains.gateway.welcomeScreen

import com.intellij.util.messages.Topic

interface WelcomeScreenTabSelectionListener {
  fun selectRecentConnectionsTab(connectorId: String)
}

@JvmField
val WELCOME_SCREEN_SELECT_TAB_TOPIC: Topic<WelcomeScreenTabSelectionListener> = Topic("welcome screen tab", WelcomeScreenTabSelectionListener::class.java)
