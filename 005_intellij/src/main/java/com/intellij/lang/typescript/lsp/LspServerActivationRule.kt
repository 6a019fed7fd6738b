/*
 * An enabled server needs the file to be accepted and a gate to pass; an available server needs
 * the loader to resolve an absolute path. The gate checks environment, settings and project
 * context in that order and stops at the first false. The default environment check is false in
 * unit-test mode, so tests see nothing enabled unless markForceEnabled(true) makes the gate return
 * true.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.TestOnly

/**
 * Decides whether an LSP server is enabled for a file and available for a project.
 */
@ApiStatus.Experimental
abstract class LspServerActivationRule(val lspServerLoader: LspServerLoader) {

  abstract fun isFileAcceptableForLspServer(file: VirtualFile): Boolean

  protected abstract fun isProjectContext(project: Project, context: VirtualFile): Boolean

  protected abstract fun isEnabledInSettings(project: Project): Boolean

  /**
   * The enabled check runs first, so the loader lookup, which may refresh, only happens for
   * enabled files.
   */
  fun isLspServerEnabledAndAvailable(project: Project, context: VirtualFile): Boolean =
    isLspServerEnabled(project, context) && isLspServerAvailable(project)

  fun isLspServerEnabled(project: Project, context: VirtualFile): Boolean =
    isFileAcceptableForLspServer(context) && isEnabledByContextAndSettings(project, context)

  fun isLspServerAvailable(project: Project): Boolean =
    lspServerLoader.getAbsolutePathOrRefresh(project) != null

  protected fun isEnabledByContextAndSettings(project: Project, context: VirtualFile): Boolean {
    if (isForceEnabledInTests) return true
    return isEnabledByEnvironment(project, context)
           && isEnabledInSettings(project)
           && isProjectContext(project, context)
  }

  protected open fun isEnabledByEnvironment(project: Project, context: VirtualFile): Boolean {
    return !ApplicationManager.getApplication().isUnitTestMode
  }

  /**
   * Outside unit-test mode this is always false, so the flag has no effect in normal runs.
   */
  private val isForceEnabledInTests: Boolean
    get() = ApplicationManager.getApplication().isUnitTestMode && forceEnabled

  /**
   * The flag is held per rule instance and changes only through markForceEnabled.
   */
  private var forceEnabled: Boolean = false

  @TestOnly
  fun markForceEnabled(value: Boolean) {
    forceEnabled = value
  }
}
