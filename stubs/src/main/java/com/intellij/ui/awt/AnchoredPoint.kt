// Stand-in for the host platform's point at an anchor (a corner or side) of a component.
package com.intellij.ui.awt

import java.awt.Component
import java.awt.Point

class AnchoredPoint(val anchor: Anchor, val component: Component) {
  enum class Anchor { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

  /** The anchor's point as a point relative to the component. */
  fun toRelativePoint(): RelativePoint = RelativePoint(component, when (anchor) {
    Anchor.TOP_LEFT -> Point(0, 0)
    Anchor.TOP_RIGHT -> Point(component.width, 0)
    Anchor.BOTTOM_LEFT -> Point(0, component.height)
    Anchor.BOTTOM_RIGHT -> Point(component.width, component.height)
  })
}
