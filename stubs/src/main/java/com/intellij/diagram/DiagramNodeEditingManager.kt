// Stand-in for the host's diagram node editing manager: the value last edited in a diagram's node.
package com.intellij.diagram

class DiagramNodeEditingManager private constructor() {
  /** The value (a class member, a file, ...) the user last edited or activated in a node; null when none. */
  @Volatile var lastActiveValue: Any? = null

  companion object {
    private val instance = DiagramNodeEditingManager()
    @JvmStatic fun getInstance(): DiagramNodeEditingManager = instance
  }
}
