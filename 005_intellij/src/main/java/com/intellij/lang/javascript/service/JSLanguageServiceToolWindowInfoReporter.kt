/*
 * Each override first runs the default reporter's handling, then copies the same data to the tool
 * window manager. Start errors and non-null process text are appended to its console, and per-file
 * errors go to its per-file map.
 */
package com.intellij.lang.javascript.service

import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** Reports to a service's tool window as well as to the log; [setActive] marks the window's console as in use. */
class JSLanguageServiceToolWindowInfoReporter(private val project: Project, presentableServiceName: String,
                                              private val toolWindowManager: JSLanguageServiceToolWindowManager, setActive: Boolean) :
  JSLanguageServiceDefaultReporter(presentableServiceName) {
  init {
    // lazyInit flips isInitialized only while it is still false, so a later reporter with
    // setActive true changes nothing.
    if (setActive) toolWindowManager.lazyInit { true }
  }

  override fun startingError(errorText: String) {
    super.startingError(errorText)
    toolWindowManager.console.add(errorText)
  }

  override fun setProcess(text: String?) {
    super.setProcess(text)
    if (text != null) toolWindowManager.console.add(text)
  }

  override fun logCurrentErrors(file: VirtualFile, errors: List<JSAnnotationError>) {
    super.logCurrentErrors(file, errors)
    // An empty list removes the file's entry in the manager instead of storing it.
    toolWindowManager.logCurrentErrors(file, errors)
  }
}
