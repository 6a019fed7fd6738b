// Stand-in for the host platform's suspending run-once helper (see RunOnceUtil).
package com.intellij.ide.util

suspend fun runOnceForApp(id: String, task: suspend () -> Unit) {
  val key = "RunOnceActivity.$id"
  synchronized(RunOnceUtil) {
    if (PropertiesComponent.getInstance().getBoolean(key, false)) return
    PropertiesComponent.getInstance().setValue(key, true)
  }
  task()
}
