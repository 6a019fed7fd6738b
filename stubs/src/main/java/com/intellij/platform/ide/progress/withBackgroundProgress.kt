// Stand-in for the host platform's background progress: runs the action; the title is only logged.
package com.intellij.platform.ide.progress

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun <T> withBackgroundProgress(project: Project, title: String, cancellable: Boolean, action: suspend CoroutineScope.() -> T): T {
  Logger.getInstance("#com.intellij.platform.ide.progress").info("${project.name}: $title")
  // The cancellable flag is ignored here, while the platform's progress offers a cancel button
  // when it is true.
  return coroutineScope(action)
}
