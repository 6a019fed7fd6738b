package com.intellij.ml.llm.completion.cloud.inline.removals

import com.intellij.lang.Language
import com.intellij.openapi.editor.Editor
import java.util.Collections
import java.util.WeakHashMap

/** What the user removed last in an editor: the text of the line a removal took away. */
class EditorRemovalsHistory(val lastRemovedLine: String?) {
  /**
   * Keys are held weakly, so an editor no longer referenced anywhere drops its history with it.
   */
  companion object {
    /** The history of each editor in which a removal was seen. */
    val histories: MutableMap<Editor, EditorRemovalsHistory> = Collections.synchronizedMap(WeakHashMap())

    /**
     * Null for an editor in which no removal was recorded.
     */
    fun get(editor: Editor): EditorRemovalsHistory? = histories[editor]
  }
}

/** A removal starts a cloud completion only when it took away a line that held code. */
object CloudCompletionOnRemovalTrigger {
  /**
   * An empty removed line, or one holding only whitespace, never triggers.
   */
  fun shouldTriggerOnRemoval(language: Language, removedLine: String): Boolean = removedLine.isNotBlank()
}
