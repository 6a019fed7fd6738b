package com.intellij.javascript.nodejs.npm

import com.intellij.execution.process.CapturingProcessRunner
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.packageJson.PackageJsonDependenciesExternalUpdateManager
import com.intellij.lang.javascript.buildTools.npm.rc.NpmCommand
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

/** Installs the dependencies of a package.json into the node_modules beside it, with the project's package manager. */
object InstallNodeLocalDependenciesAction {
  private val LOG = Logger.getInstance(InstallNodeLocalDependenciesAction::class.java)
  /**
   * 10 × 60 × 1000 = 600000 ms, the longest runProcess waits for the install.
   */
  private const val TIMEOUT_MILLIS = 10 * 60 * 1000

  /** Runs `npm install` in the folder of [packageJson] in the background, its output shown in the log; the update
   *  counts as running until it ends. */
  @JvmStatic
  fun runAndShowConsole(project: Project, packageJson: VirtualFile) {
    val updateManager = PackageJsonDependenciesExternalUpdateManager.getInstance(project)
    // Started before the pooled task and finished in finally. So every start gets one finish, even
    // when no interpreter is set or the run throws.
    updateManager.updateActionStarted()
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        val interpreter = NodeJsInterpreterManager.getInstance(project).interpreterOrThrow
        val commandLine = NpmUtil.createNpmCommandLine(project, File(packageJson.parent.path), interpreter, NpmCommand.INSTALL, emptyList())
        val output = CapturingProcessRunner(commandLine.createProcessHandler()).runProcess(EmptyProgressIndicator(), TIMEOUT_MILLIS)
        // A non-zero exit code is only logged; it is not thrown.
        LOG.info("npm install in ${packageJson.parent.path} (exit code ${output.exitCode}):\n${output.stdout}${output.stderr}")
      }
      catch (e: Exception) {
        // A failure is logged only, and the finally block still ends the update.
        LOG.warn("Cannot install the dependencies of ${packageJson.path}: ${e.message}")
      }
      finally {
        updateManager.updateActionFinished(packageJson)
      }
    }
  }
}
