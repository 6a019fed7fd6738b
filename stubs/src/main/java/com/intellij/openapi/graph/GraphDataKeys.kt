// Stand-in for the host's graph-library wrapper keys of a graph builder's user data.
package com.intellij.openapi.graph

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.util.Key

object GraphDataKeys {
  @JvmField val GRAPH_FILE_EDITOR: Key<FileEditor> = Key.create("Graph.FileEditor")
}
