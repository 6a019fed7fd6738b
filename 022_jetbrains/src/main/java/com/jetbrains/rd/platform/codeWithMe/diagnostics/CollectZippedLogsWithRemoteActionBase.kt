/*
 * Runs log collection for an action: on the EDT it asks the subclass whether remote logs may be
 * collected, has the subclass gather and zip logs on the IO dispatcher, then reveals the resulting
 * file. The coroutine is bound to the project's lifetime, so closing the project can cancel it
 * midway.
 */
package com.jetbrains.rd.platform.codeWithMe.diagnostics

import com.intellij.ide.actions.RevealFileAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.launch
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class CollectZippedLogsWithRemoteActionBase : AnAction(), DumbAware, ActionRemoteBehaviorSpecification.Frontend {

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project
    // With no project the work falls back to an eternal lifetime, so nothing cancels it.
    val lifetime = project?.lifetime ?: Lifetime.Eternal
    lifetime.launch(Dispatchers.EDT) {
      // The permission check runs on the EDT, before any IO work starts.
      val allowCollectingRemoteLogs = allowCollectingRemoteLogs(project)
      val zippedLogsFile = withContext(Dispatchers.IO) {
        collectLogs(e.project, allowCollectingRemoteLogs)
      }
      // A null result means no archive was produced, so nothing is revealed.
      zippedLogsFile?.let {
        withContext(Dispatchers.IO) {
          RevealFileAction.openFile(it)
        }
      }
    }
  }

  abstract suspend fun collectLogs(project: Project?, collectClientLogs: Boolean): File?

  private fun allowCollectingRemoteLogs(project: Project?): Boolean = canCollectRemoteLogs(project)

  abstract fun canCollectRemoteLogs(project: Project?): Boolean

  companion object {
    const val NOTIFICATION_GROUP_ID: String = ""
  }
}
