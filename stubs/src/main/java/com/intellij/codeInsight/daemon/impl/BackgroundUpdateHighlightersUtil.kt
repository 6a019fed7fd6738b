// Stand-in for the host platform's setter of an editor's highlighters: the highlights of a document, per pass.
package com.intellij.codeInsight.daemon.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.util.WeakHashMap

object BackgroundUpdateHighlightersUtil {
  private val highlighters = WeakHashMap<Document, MutableMap<Int, List<HighlightInfo>>>()

  /** Replaces the highlights pass [group] put in [startOffset]..[endOffset] of [document] by [infos]. */
  @JvmStatic
  fun setHighlightersToEditor(project: Project, file: PsiFile, document: Document, startOffset: Int, endOffset: Int, infos: List<HighlightInfo>,
                              group: Int) = synchronized(highlighters) {
    val byGroup = highlighters.getOrPut(document) { HashMap() }
    byGroup[group] = byGroup[group].orEmpty().filter { it.endOffset < startOffset || it.startOffset > endOffset } + infos
  }

  /** The highlights of [document], of all passes. */
  @JvmStatic
  fun getHighlighters(document: Document): List<HighlightInfo> = synchronized(highlighters) { highlighters[document]?.values?.flatten().orEmpty() }
}
