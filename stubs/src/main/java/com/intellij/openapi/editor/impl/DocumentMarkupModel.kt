// Stand-in for the host platform's document markup: the one markup model each document has, made on demand.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.project.Project
import java.util.WeakHashMap

object DocumentMarkupModel {
  private val models = WeakHashMap<Document, MarkupModelImpl>()

  /** The markup model of [document]; made if [create], else null when it has none yet. */
  @JvmStatic fun forDocument(document: Document, project: Project?, create: Boolean): MarkupModel? = synchronized(models) {
    // This stub ignores project, where the platform keeps a separate model for each project.
    models[document] ?: if (create) MarkupModelImpl(document).also { models[document] = it } else null
  }
}
