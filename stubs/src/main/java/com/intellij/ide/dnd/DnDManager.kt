// Stand-in for the host platform's drag-and-drop manager: the sources and targets registered on components; a drag
// from one component onto another goes through [dragAndDrop].
package com.intellij.ide.dnd

import java.awt.Point
import java.util.WeakHashMap
import javax.swing.JComponent

class DnDManager private constructor() {
  private val sources = WeakHashMap<JComponent, DnDSource>()
  private val targets = WeakHashMap<JComponent, DnDTarget>()

  fun registerSource(source: DnDSource, component: JComponent) = synchronized(this) { sources[component] = source }

  fun registerTarget(target: DnDTarget, component: JComponent) = synchronized(this) { targets[component] = target }

  /** Drags from [from] at [origin] (or drops [native] from outside when [from] is null) onto [to] at [point]. */
  fun dragAndDrop(from: JComponent?, origin: Point, native: Any?, to: JComponent, point: Point, action: DnDAction): Boolean {
    val attached = if (from == null) native ?: return false
                   else synchronized(this) { sources[from] }?.takeIf { it.canStartDragging(action, origin) }?.startDragging(action, origin) ?: return false
    val target = synchronized(this) { targets[to] } ?: return false
    target.drop(DnDEvent(attached, action, point))
    return true
  }

  companion object {
    private val instance = DnDManager()

    @JvmStatic fun getInstance(): DnDManager = instance
  }
}
