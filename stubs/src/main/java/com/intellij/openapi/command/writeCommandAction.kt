// Stand-in for the host platform's write command from a coroutine: the block runs as the named command, under the
// write lock.
package com.intellij.openapi.command

import com.intellij.openapi.application.writeAction
import com.intellij.openapi.project.Project

suspend fun <T> writeCommandAction(project: Project, commandName: String, action: () -> T): T = writeAction {
  var result: Result<T>? = null
  CommandProcessor.getInstance().executeCommand(project, { result = runCatching(action) }, commandName, null)
  result!!.getOrThrow()
}
