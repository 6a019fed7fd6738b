// Stand-in for the host platform's scrolling model: where an editor is scrolled to, and who is told when that changes.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.event.VisibleAreaListener

interface ScrollingModel {
  fun addVisibleAreaListener(listener: VisibleAreaListener): Unit = throw UnsupportedOperationException("${javaClass.simpleName} tells no listeners")
  fun removeVisibleAreaListener(listener: VisibleAreaListener): Unit = throw UnsupportedOperationException("${javaClass.simpleName} tells no listeners")
}
