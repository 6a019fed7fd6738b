/*
 * Compiles a file fixed when the action is built: update enables the action only when a file was
 * given, and actionPerformed looks up that file's TypeScript service and asks it to compile the
 * file, skipping services that are not compiler services.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.typescript.compiler.TypeScriptCompilerService
import com.intellij.lang.typescript.compiler.TypeScriptServiceHolder
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon

/** Compiles the current file with its TypeScript service. */
internal class CompileTypeScriptAction(private val project: Project, private val currentFile: VirtualFile?, text: String, icon: Icon) :
  AnAction(text, null, icon) {
  override fun update(e: AnActionEvent) {
    // Depends only on the file given at construction, not on the event's data context.
    e.presentation.isEnabled = currentFile != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Passes true to compileFile, where the queued compile of a changed file passes false.
    val file = currentFile ?: return
    (TypeScriptServiceHolder.getForFile(project, file) as? TypeScriptCompilerService)?.compileFile(file, true)
  }
}
