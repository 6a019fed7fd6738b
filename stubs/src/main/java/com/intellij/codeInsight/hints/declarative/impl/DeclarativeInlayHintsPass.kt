// Stand-in for the host platform's pass of declarative inlay hints: prepares collected hints for a document and puts
// them into an editor, each source's hints replacing that source's earlier ones.
package com.intellij.codeInsight.hints.declarative.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

class DeclarativeInlayHintsPass private constructor() {
  /** The hints that fit the document, in offset order. */
  class PreprocessedInlayData(val inlineData: List<InlayData>) {
    companion object {
      @JvmField val EMPTY = PreprocessedInlayData(emptyList())
    }
  }

  companion object {
    private val INLAYS = Key<Map<String, List<InlayData>>>("declarative.inlays")

    @JvmStatic
    fun preprocessCollectedInlayData(inlayData: List<InlayData>, document: Document): PreprocessedInlayData =
      PreprocessedInlayData(inlayData.filter { it.position.offset in 0..document.textLength }.sortedBy { it.position.offset })

    @JvmStatic
    fun applyInlayData(editor: Editor, project: Project, preprocessedInlayData: PreprocessedInlayData, sourceId: String) {
      // Only stores the hints as editor user data; no inlay is added to the editor.
      editor.putUserData(INLAYS, editor.getUserData(INLAYS).orEmpty() + (sourceId to preprocessedInlayData.inlineData))
    }

    /** The hints the editor shows, of every source, in offset order. */
    @JvmStatic
    fun getInlays(editor: Editor): List<InlayData> = editor.getUserData(INLAYS).orEmpty().values.flatten().sortedBy { it.position.offset }
  }
}
