package com.intellij.lang.javascript.service.ide

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope

/** Hands the files the project's editors open and close to the language-service editor listener. */
class JSLanguageServiceEditorListener(project: Project, cs: CoroutineScope) : JSLanguageServiceEditorListenerBase(project, cs), FileEditorManagerListener {
  /**
   * Both callbacks ignore which manager raised the event and forward the file to the base's
   * handlers.
   */
  override fun fileOpened(source: FileEditorManager, file: VirtualFile) = fileOpenedImpl(file)

  override fun fileClosed(source: FileEditorManager, file: VirtualFile) = fileClosedImpl(file)
}
