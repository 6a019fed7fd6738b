package com.jetbrains.rdserver.toolWindow

import com.intellij.openapi.Disposable
import com.intellij.ui.content.impl.ContentManagerImpl

/** The contents of a client's tool window [toolWindow]; disposed with the window, it drops them. */
class BackendContentManager(val toolWindow: BackendToolWindow) : ContentManagerImpl(), Disposable {
  override fun dispose() {
    // true disposes each removed content as well as detaching it.
    removeAllContents(true)
  }
}
