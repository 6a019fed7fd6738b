// Stand-in for the AI gateway client's descriptor of the fast code-completion task: makes its call from parameters.
package ai.grazie.gen.tasks.code.complete.llm.fast

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.library.v2.Default

object CodeCompleteFastTaskDescriptor {
  val name: TaskName = TaskName("code/complete/fast")
  val id: TaskID = name.tag(Default.tag)

  fun createCallData(params: CodeCompleteFastTaskParams): TaskCall = TaskCall(id, TaskParameters(mapOf(
    "prefix" to params.prefix, "suffix" to params.suffix, "language" to params.language, "filepath" to params.filepath,
  )))
}
