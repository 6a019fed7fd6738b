// Stand-in for the host platform's editor area: the editor windows, of which one is current.
package com.intellij.openapi.fileEditor.impl

class EditorsSplitters {
  val currentWindow: EditorWindow = EditorWindow()
}
