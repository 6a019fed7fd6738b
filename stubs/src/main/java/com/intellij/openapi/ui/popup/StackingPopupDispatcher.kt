// Stand-in for the host platform's stack of the popups shown, the last on top.
package com.intellij.openapi.ui.popup

import java.util.concurrent.CopyOnWriteArrayList

class StackingPopupDispatcher {
  private val stack = CopyOnWriteArrayList<JBPopup>()

  fun onPopupShown(popup: JBPopup) { stack.remove(popup); stack.add(popup) }
  fun onPopupHidden(popup: JBPopup) { stack.remove(popup) }

  companion object {
    private val instance = StackingPopupDispatcher()
    @JvmStatic fun getInstance(): StackingPopupDispatcher = instance
  }
}
