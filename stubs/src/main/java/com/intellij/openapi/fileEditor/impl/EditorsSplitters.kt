// Stand-in for the host platform's editor splitters: the editor windows of a project; here one.
package com.intellij.openapi.fileEditor.impl

class EditorsSplitters {
  var currentWindow: EditorWindow? = EditorWindow()
}
