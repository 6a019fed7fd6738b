// Stand-in for the AI gateway client's default task variant.
package ai.grazie.model.task.library.v2

import ai.grazie.model.task.id.TaskTag

object Default {
  val tag: TaskTag = TaskTag("default")
}
