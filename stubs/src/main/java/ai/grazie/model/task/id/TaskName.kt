// Stand-in for the AI gateway client's task name.
package ai.grazie.model.task.id

data class TaskName(val name: String) {
  fun tag(tag: TaskTag): TaskID = TaskID(this, tag)
}
