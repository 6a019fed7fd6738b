// Stand-in for the host platform's wrapper of a run-dashboard content: the key of the content id its process carries.
package com.intellij.platform.execution.dashboard

import com.intellij.openapi.util.Key

object RunDashboardComponentWrapper {
  @JvmField val CONTENT_ID_KEY: Key<String> = Key.create("RunDashboardContentId")
}
