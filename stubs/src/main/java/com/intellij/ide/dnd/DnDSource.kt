// Stand-in for the host platform's drag source: what a drag from its component carries.
package com.intellij.ide.dnd

import java.awt.Point

interface DnDSource {
  fun canStartDragging(action: DnDAction, dragOrigin: Point): Boolean

  /** The object the drag carries. */
  fun startDragging(action: DnDAction, dragOrigin: Point): Any
}
