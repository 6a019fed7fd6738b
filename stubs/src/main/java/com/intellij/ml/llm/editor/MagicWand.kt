// Stand-in for the AI plugin's busy mark in an editor while AI works for the token named: started and stopped.
package com.intellij.ml.llm.editor

import com.intellij.openapi.editor.Editor
import java.util.WeakHashMap

class MagicWand(private val editor: Editor, private val token: String) {
  fun start() = synchronized(running) { running[editor] = running[editor].orEmpty() + token }
  fun stop() = synchronized(running) { running[editor] = running[editor].orEmpty() - token }

  companion object {
    /** The tokens AI works for, by editor. */
    val running: MutableMap<Editor, Set<String>> = WeakHashMap()
  }
}
