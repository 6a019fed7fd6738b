// Stand-in for the AI gateway client's task tag: which variant of a task runs.
package ai.grazie.model.task.id

data class TaskTag(val tag: String)
