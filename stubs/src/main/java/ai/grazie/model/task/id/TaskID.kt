// Stand-in for the AI gateway client's task id: a task by name and tag.
package ai.grazie.model.task.id

data class TaskID(val name: TaskName, val tag: TaskTag?)
