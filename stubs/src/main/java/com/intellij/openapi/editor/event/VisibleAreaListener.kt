// Stand-in for the host platform's listener of an editor's visible area (scrolled or resized).
package com.intellij.openapi.editor.event

fun interface VisibleAreaListener {
  fun visibleAreaChanged(e: VisibleAreaEvent)
}
