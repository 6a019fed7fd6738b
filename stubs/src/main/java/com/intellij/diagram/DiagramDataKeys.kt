// Stand-in for the host's keys of the user data a diagram's builder, editor and file hold.
package com.intellij.diagram

import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile

object DiagramDataKeys {
  @JvmField val GRAPH_BUILDER: Key<DiagramBuilder> = Key.create("Diagram.Builder")
  @JvmField val UML_FILE_EDITOR: Key<DiagramFileEditor> = Key.create("Diagram.FileEditor")
  @JvmField val UML_POPUP: Key<JBPopup> = Key.create("Diagram.Popup")
  @JvmField val UML_PROVIDER: Key<DiagramProvider<*>> = Key.create("Diagram.Provider")
  @JvmField val EDITOR_FILE: Key<VirtualFile> = Key.create("Diagram.EditorFile")
  @JvmField val ORIGINAL_ELEMENT: Key<Any> = Key.create("Diagram.OriginalElement")
}
