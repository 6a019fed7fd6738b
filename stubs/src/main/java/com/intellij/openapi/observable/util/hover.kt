// Stand-in for the host platform's helper that tells a hover listener which list item the mouse is over.
package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.hover.ListHoverListener
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter
import javax.swing.JList

fun <L : JList<*>> L.addMouseHoverListener(parentDisposable: Disposable, listener: ListHoverListener): L = apply {
  val adapter = object : MouseMotionAdapter() {
    override fun mouseMoved(e: MouseEvent) = listener.onHover(this@addMouseHoverListener, locationToIndex(e.point))
  }
  addMouseMotionListener(adapter)
  Disposer.register(parentDisposable) { removeMouseMotionListener(adapter) }
}
