// Stand-in for the host platform's options of where a popup is shown: at a component's point, with its own anchor.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.AnchoredPoint

class PopupShowOptionsBuilder {
  var popupAnchor: AnchoredPoint.Anchor = AnchoredPoint.Anchor.TOP_LEFT
    private set
  var componentPoint: AnchoredPoint? = null
    private set

  fun withDefaultPopupAnchor(anchor: AnchoredPoint.Anchor): PopupShowOptionsBuilder = also { popupAnchor = anchor }
  fun withComponentPoint(point: AnchoredPoint): PopupShowOptionsBuilder = also { componentPoint = point }

  /** The options: the owner component and its anchor, the popup's anchor, and the screen point of the owner's anchor. */
  fun build(): PopupShowOptions {
    val point = componentPoint?.toRelativePoint()?.screenPoint
    return PopupShowOptions(componentPoint?.component, componentPoint?.anchor, popupAnchor, point?.x ?: 0, point?.y ?: 0)
  }
}
