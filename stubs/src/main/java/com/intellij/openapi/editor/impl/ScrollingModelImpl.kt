// Stand-in for the host platform's scrolling model of a text editor: tells its listeners when the editor's viewport
// is moved or resized.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.ScrollingModel
import com.intellij.openapi.editor.event.VisibleAreaEvent
import com.intellij.openapi.editor.event.VisibleAreaListener
import java.awt.Rectangle
import java.util.concurrent.CopyOnWriteArrayList

class ScrollingModelImpl(private val editor: EditorImpl) : ScrollingModel {
  private val listeners = CopyOnWriteArrayList<VisibleAreaListener>()
  private var lastArea: Rectangle? = null

  init {
    editor.scrollPane.viewport.addChangeListener {
      val area = editor.scrollPane.viewport.viewRect
      if (area != lastArea) {
        val event = VisibleAreaEvent(editor)
        lastArea = area
        listeners.forEach { it.visibleAreaChanged(event) }
      }
    }
  }

  override fun addVisibleAreaListener(listener: VisibleAreaListener) {
    listeners.add(listener)
  }

  override fun removeVisibleAreaListener(listener: VisibleAreaListener) {
    listeners.remove(listener)
  }
}
