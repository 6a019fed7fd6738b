// Stand-in for the host platform's run content of a project: the descriptors of the runs shown, in order.
package com.intellij.execution.ui

import com.intellij.execution.Executor
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

@Service(Service.Level.PROJECT)
class RunContentManager(val project: Project) {
  val allDescriptors = CopyOnWriteArrayList<RunContentDescriptor>()

  fun showRunContent(executor: Executor, descriptor: RunContentDescriptor) {
    // Only records the descriptor; the platform also shows it.
    allDescriptors.add(descriptor)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): RunContentManager = project.getService(RunContentManager::class.java)
  }
}
