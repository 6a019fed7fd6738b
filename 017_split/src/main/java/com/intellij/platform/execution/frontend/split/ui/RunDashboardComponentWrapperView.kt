/*
 * Binds a run dashboard wrapper view model to a Swing component. When the model carries a content
 * id, it looks through the project's dashboard contents for a process handler tagged with that id,
 * selects that content and returns the manager's component. Otherwise it builds the view from the
 * content model.
 */
package com.intellij.platform.execution.frontend.split.ui

import com.intellij.execution.dashboard.RunDashboardManager
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.platform.execution.dashboard.RunDashboardComponentWrapper
import com.jetbrains.ide.model.uiautomation.BeRunDashboardComponentWrapper
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.lifetime.Lifetime

import javax.swing.JComponent

class RunDashboardComponentWrapperView : ViewBinder<BeRunDashboardComponentWrapper> {
  override fun bind(viewModel: BeRunDashboardComponentWrapper, lifetime: Lifetime): JComponent {
    val contentId = viewModel.contentId
    if (contentId != null) {
      val project = viewModel.projectId.toProject()
      val manager = RunDashboardManager.getInstance(project).dashboardContentManager
      // select the dashboard content whose process handler carries the requested content id
      for (content in manager.contents) {
        val descriptor = content.getUserData(RunContentDescriptor.DESCRIPTOR_KEY) ?: continue
        val processHandler = descriptor.processHandler ?: continue
        if (processHandler.getUserData(RunDashboardComponentWrapper.CONTENT_ID_KEY) == contentId) {
          manager.selectedContent = content
          // This is the manager's shared dashboard component, now showing the matched content, not
          // a component built for this view model.
          return manager.component
        }
      }
    }
    // Reached when there is no content id or no content matches it.
    return viewModel.contentModel.getView(lifetime)
  }
}
