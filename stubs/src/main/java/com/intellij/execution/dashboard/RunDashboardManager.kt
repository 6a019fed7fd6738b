// Stand-in for the host platform's run dashboard of a project: the content manager of its runs.
package com.intellij.execution.dashboard

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.ui.content.ContentManager

@Service(Service.Level.PROJECT)
class RunDashboardManager {
  val dashboardContentManager: ContentManager = com.intellij.ui.content.impl.ContentManagerImpl()

  companion object {
    @JvmStatic
    fun getInstance(project: Project): RunDashboardManager = project.service()
  }
}
