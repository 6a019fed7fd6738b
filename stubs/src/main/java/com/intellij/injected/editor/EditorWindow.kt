// Stand-in for the host platform's editor of a language injected into a host file: offsets map between the two.
package com.intellij.injected.editor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor

interface EditorWindow : Editor {
  override val document: DocumentWindow

  interface DocumentWindow : Document {
    fun hostToInjected(hostOffset: Int): Int
  }
}
