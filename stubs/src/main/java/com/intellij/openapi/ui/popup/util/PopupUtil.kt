// Stand-in for the host platform's popup helpers.
package com.intellij.openapi.ui.popup.util

import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Key
import java.awt.event.HierarchyEvent

object PopupUtil {
  @JvmField val SELECTED_PROPERTY: Key<Boolean> = Key.create("selected")

  /** Keeps the presentation's selected state in step with the popup being shown. */
  @JvmStatic
  fun addToggledStateListener(popup: JBPopup, presentation: Presentation) {
    popup.content.addHierarchyListener {
      if (it.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L) presentation.putClientProperty(SELECTED_PROPERTY, popup.content.isShowing)
    }
  }
}
