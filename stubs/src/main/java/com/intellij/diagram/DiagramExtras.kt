// Stand-in for the host's extras of a diagram kind: what it adds to the diagram's toolbar and editor.
package com.intellij.diagram

open class DiagramExtras<T> {
  open fun getToolbarActionsProvider(): DiagramToolbarActionsProvider = DiagramToolbarActionsProvider()
}
