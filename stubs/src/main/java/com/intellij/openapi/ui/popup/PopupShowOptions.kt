// Stand-in for the host platform's built options of where a popup is shown.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.AnchoredPoint
import java.awt.Component

class PopupShowOptions(val owner: Component?, val ownerAnchor: AnchoredPoint.Anchor?, val popupAnchor: AnchoredPoint.Anchor, val screenX: Int, val screenY: Int)
