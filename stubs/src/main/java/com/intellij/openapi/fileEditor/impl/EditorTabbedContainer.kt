// Stand-in for the host platform's container of an editor window's tabs.
package com.intellij.openapi.fileEditor.impl

import com.intellij.ui.tabs.impl.JBEditorTabs

class EditorTabbedContainer {
  val tabs: JBEditorTabs = JBEditorTabs()
}
