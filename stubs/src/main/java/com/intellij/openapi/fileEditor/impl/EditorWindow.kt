// Stand-in for the host platform's editor window: a tabbed container of editors.
package com.intellij.openapi.fileEditor.impl

class EditorWindow {
  val tabbedPane: EditorTabbedContainer = EditorTabbedContainer()
}
