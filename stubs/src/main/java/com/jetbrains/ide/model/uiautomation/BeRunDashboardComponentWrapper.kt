// Stand-in for the remote-development UI model of a run-dashboard content: the content's id, the project's id, and the
// model to show when the dashboard has no such content.
package com.jetbrains.ide.model.uiautomation

class BeRunDashboardComponentWrapper(val contentId: String?, val projectId: String, val contentModel: BeControl) : BeControl()
