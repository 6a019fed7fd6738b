package com.intellij.lang.javascript.service.ui

import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A language service's tool window: its console (the process's output) and the errors it found, per file. */
class JSLanguageServiceToolWindowManager(val project: Project, val displayName: String) {
  /**
   * Volatile because the activating logCurrentErrors sets it without the lock that lazyInit takes.
   */
  @Volatile
  var isInitialized: Boolean = false
    private set

  val console: MutableList<String> = CopyOnWriteArrayList()
  val errors: MutableMap<VirtualFile, List<JSAnnotationError>> = ConcurrentHashMap()
  val globalErrors: MutableList<JSAnnotationError> = CopyOnWriteArrayList()

  /** Sets the window up once, when [needInit] says the service is in use. */
  @Synchronized
  fun lazyInit(needInit: () -> Boolean) {
    // needInit runs under the lock and only while uninitialized; once true, the flag never goes
    // back to false.
    if (!isInitialized && needInit()) isInitialized = true
  }

  fun logCurrentErrors(file: VirtualFile, fileErrors: List<JSAnnotationError>) {
    // An empty list removes the file, so only files with errors stay listed.
    if (fileErrors.isEmpty()) errors.remove(file) else errors[file] = fileErrors
  }

  /** An error of the service itself (not of a file); [activate] shows the window with it. */
  fun logCurrentErrors(error: JSAnnotationError, activate: Boolean) {
    globalErrors.add(error)
    // Activating skips lazyInit's check and sets the flag directly.
    if (activate) isInitialized = true
  }

  fun cleanErrorsPanel() {
    errors.clear()
    globalErrors.clear()
  }

  /** Clears what the last process left: its errors and its console. */
  fun partiallyResetToolWindow() {
    // Unlike cleanErrorsPanel, also empties the console; isInitialized is left as it was.
    cleanErrorsPanel()
    console.clear()
  }
}
