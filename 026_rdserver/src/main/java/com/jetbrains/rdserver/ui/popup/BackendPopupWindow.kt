package com.jetbrains.rdserver.ui.popup

import com.intellij.ui.awt.AnchoredPoint
import com.jetbrains.rd.ide.model.BeComponentAnchor
import java.awt.Window

/** The window a popup has on its client, as a backend window under the window of the popup's owner. */
class BackendPopupWindow(owner: Window?) : Window(owner)

/** The client's anchor of a popup at this anchor of a component. */
fun AnchoredPoint.Anchor?.toBeComponentAnchor(): BeComponentAnchor = when (this) {
  AnchoredPoint.Anchor.TOP_RIGHT -> BeComponentAnchor.TOP_RIGHT
  AnchoredPoint.Anchor.BOTTOM_LEFT -> BeComponentAnchor.BOTTOM_LEFT
  AnchoredPoint.Anchor.BOTTOM_RIGHT -> BeComponentAnchor.BOTTOM_RIGHT
  /**
   * No anchor at all is taken as top left.
   */
  AnchoredPoint.Anchor.TOP_LEFT, null -> BeComponentAnchor.TOP_LEFT
}
