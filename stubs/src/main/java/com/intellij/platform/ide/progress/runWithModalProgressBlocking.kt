// Stand-in for the host platform's modal progress: the calling thread waits for the coroutine (no dialog is shown);
// on the event thread the coroutine runs in the background while the event queue keeps being pumped, as under a
// modal dialog, so that what it posts to the event thread runs.
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project
import java.awt.EventQueue
import java.awt.Toolkit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

fun <T> runWithModalProgressBlocking(owner: ModalTaskOwner, title: String, action: suspend CoroutineScope.() -> T): T {
  if (!EventQueue.isDispatchThread()) return runBlocking { action() }
  val loop = Toolkit.getDefaultToolkit().systemEventQueue.createSecondaryLoop()
  val result = CoroutineScope(Dispatchers.Default).async { action() }
  result.invokeOnCompletion { loop.exit() }
  loop.enter()
  return runBlocking { result.await() }
}

fun <T> runWithModalProgressBlocking(project: Project, title: String, action: suspend CoroutineScope.() -> T): T =
  runWithModalProgressBlocking(ModalTaskOwner.project(project), title, action)
