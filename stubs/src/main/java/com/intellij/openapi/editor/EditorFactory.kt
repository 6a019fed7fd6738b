// Stand-in for the host platform's editor factory: here, the multicaster of editor events.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.event.EditorEventMulticaster

class EditorFactory private constructor() {
  val eventMulticaster = EditorEventMulticaster()

  companion object {
    private val instance = EditorFactory()
    @JvmStatic fun getInstance(): EditorFactory = instance
  }
}
