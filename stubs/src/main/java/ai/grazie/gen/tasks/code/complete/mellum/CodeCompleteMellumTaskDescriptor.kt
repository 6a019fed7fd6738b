// Stand-in for the AI gateway client's descriptor of the code-model completion task: makes its call from parameters.
package ai.grazie.gen.tasks.code.complete.mellum

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.library.v2.Default

object CodeCompleteMellumTaskDescriptor {
  val name: TaskName = TaskName("code/complete/mellum")
  val id: TaskID = name.tag(Default.tag)

  fun createCallData(params: CodeCompleteMellumTaskParams): TaskCall = TaskCall(id, TaskParameters(mapOf(
    "prefix" to params.prefix, "suffix" to params.suffix, "language" to params.language.name, "filepath" to params.filepath,
    "multiline" to params.multiline, "context" to params.context, "useControlModel" to params.useControlModel.name,
  )))
}
