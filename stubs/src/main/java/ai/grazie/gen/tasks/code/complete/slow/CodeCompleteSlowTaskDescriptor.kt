// Stand-in for the AI gateway client's descriptor of the slow code-completion task: makes its call from parameters.
package ai.grazie.gen.tasks.code.complete.slow

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.library.v2.Default

object CodeCompleteSlowTaskDescriptor {
  val name: TaskName = TaskName("code/complete/slow")
  val id: TaskID = name.tag(Default.tag)

  fun createCallData(params: CodeCompleteSlowTaskParams): TaskCall = TaskCall(id, TaskParameters(mapOf(
    "prefix" to params.prefix, "suffix" to params.suffix, "language" to params.language, "filepath" to params.filepath, "context" to params.context,
  )))
}
