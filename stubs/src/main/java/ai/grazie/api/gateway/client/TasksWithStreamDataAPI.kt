// Stand-in for the AI gateway client's tasks whose answers stream: a code-completion task answers with the model's
// completion of its prefix and suffix; the code-model task as the JSON messages that model streams.
package ai.grazie.api.gateway.client

import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.data.v3.TaskStreamText
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.id.TaskTag
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class TasksWithStreamDataAPI {
  fun execute(call: TaskCall, tag: TaskTag? = null): Flow<TaskStreamData> = flow {
    GatewayModel.checkReachable()
    val completion = GatewayModel.completeCode(call.parameters["prefix"] as? String ?: "", call.parameters["suffix"] as? String ?: "")
    if (call.id.name.name.endsWith("mellum")) {
      emit(TaskStreamText("""{"type":"completion.first","completion":${quote(completion)},"meta":{}}"""))
      emit(TaskStreamText("""{"type":"filter.first","filtered":${completion.isBlank()},"filterPassProbability":${if (completion.isBlank()) 0.1 else 0.9}}"""))
      emit(TaskStreamText("""{"type":"meta","stopReason":"eos"}"""))
    }
    else {
      completion.lineSequence().forEachIndexed { i, line -> emit(TaskStreamText(if (i == 0) line else "\n$line")) }
    }
  }

  private fun quote(text: String): String =
    "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\t", "\\t") + "\""
}
