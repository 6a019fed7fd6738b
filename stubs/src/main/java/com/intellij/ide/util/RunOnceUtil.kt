// Stand-in for the host platform's run-once helper: a task by id runs once, remembered in the properties store.
package com.intellij.ide.util

object RunOnceUtil {
  /** Runs [task] unless a task of [id] ran before; answers whether it ran now. */
  @JvmStatic
  fun runOnceForApp(id: String, task: Runnable): Boolean {
    val key = "RunOnceActivity.$id"
    synchronized(this) {
      if (PropertiesComponent.getInstance().getBoolean(key, false)) return false
      PropertiesComponent.getInstance().setValue(key, true)
    }
    task.run()
    return true
  }
}
