/*
 * Decides whether the items selected in the services view can be deleted, and starts their
 * deletion. canDeleteElement first defers to the default service-view provider, then requires
 * every selected Docker runtime to pass canDeleteRuntime. deleteElement hands the runtimes and
 * project to deleteElementAction on a coroutine scope.
 */
package com.intellij.docker.view

import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.DockerNetworkRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.execution.services.ServiceViewDefaultDeleteProvider
import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.util.containers.nullize

class DockerServiceViewDeleteProvider : DeleteProvider {
  override fun getActionUpdateThread(): ActionUpdateThread {
    // Update checks for this provider run on a background thread.
    return ActionUpdateThread.BGT
  }

  override fun deleteElement(dataContext: DataContext) {
    val runtimes = getDockerRuntimes(dataContext)
    // Without a project in the context nothing is launched; runtimes, possibly null, are read
    // first.
    val project = dataContext.getData(PlatformDataKeys.PROJECT) ?: return
    DockerMainCoroutineScopeHolder.getInstance().launch {
      deleteElementAction(project, runtimes, dataContext)
    }
  }

  override fun canDeleteElement(dataContext: DataContext): Boolean {
    if (ServiceViewDefaultDeleteProvider.getInstance().canDeleteElement(dataContext)) {
      return true
    }
    val runtimes = getDockerRuntimes(dataContext)
    // A null list means no Docker runtimes are selected, so the answer is false.
    return runtimes != null && runtimes.all { canDeleteRuntime(it) }
  }

  companion object {
    /**
     * Networks are deletable unless predefined; groups and compose applications never are; every
     * other runtime is.
     */
    private fun canDeleteRuntime(runtime: DockerRuntime): Boolean {
      return when (runtime) {
        is DockerNetworkRuntime -> !runtime.isPredefined()
        is DockerGroupRuntime -> false
        else -> runtime !is ComposeApplicationRuntime
      }
    }

    // Docker runtimes among the selected items, or null when there are none
    private fun getDockerRuntimes(dataContext: DataContext): List<DockerRuntime>? = (dataContext.getData(PlatformCoreDataKeys.SELECTED_ITEMS))?.filterIsInstance<DockerRuntime>()?.nullize()
  }
}
