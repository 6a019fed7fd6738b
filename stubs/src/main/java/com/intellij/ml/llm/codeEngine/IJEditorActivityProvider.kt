// Stand-in for the AI plugin's code engine: the files open in the project's editors.
package com.intellij.ml.llm.codeEngine

import ai.grazie.code.files.model.EditorActivityProvider
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project

class IJEditorActivityProvider(private val project: Project) : EditorActivityProvider<IJVirtualPath> {
  override fun recentPaths(): List<IJVirtualPath> = FileEditorManager.getInstance(project).openFiles.reversed().map { it.toVirtualPath() }
}
