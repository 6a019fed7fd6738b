// Stand-in for the Node.js plugin's progress helpers: runs the task, with no progress shown.
package com.intellij.javascript.nodejs.execution

object NodeProgressUtil {
  @JvmStatic
  fun <T> withInvisibleProgress(task: () -> T): T = task()
}
