// Stand-in for the host platform's console hyperlink to a place in a file: opens the file in an editor.
package com.intellij.execution.filters

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class OpenFileHyperlinkInfo(val file: VirtualFile, val line: Int, val column: Int) : HyperlinkInfo {
  override fun navigate(project: Project) {
    // Line and column are ignored here; the platform moves the caret there.
    FileEditorManager.getInstance(project).openFile(file, true)
  }

  override fun toString(): String = "${file.path}:${line + 1}:${column + 1}"
}
