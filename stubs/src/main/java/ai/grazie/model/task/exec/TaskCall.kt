// Stand-in for the AI gateway client's call of a task: the task and its parameters.
package ai.grazie.model.task.exec

import ai.grazie.model.task.id.TaskID

data class TaskCall(val id: TaskID, val parameters: TaskParameters)
