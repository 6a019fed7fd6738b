// Stand-in for the AI gateway client's description of a code-completion task: its name and parameter keys.
package ai.grazie.model.task.library.v2.code.completion

import ai.grazie.model.jet.Context
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag

object CodeOneLineAllCompleteTask {
  val name: TaskName = TaskName("code/complete/one-line")

  object Alibaba {
    val tag: TaskTag = TaskTag("alibaba")
  }

  object Schema {
    val prefix: TaskParameters.Key<String> = TaskParameters.Key("prefix")
    val suffix: TaskParameters.Key<String> = TaskParameters.Key("suffix")
    val filepath: TaskParameters.Key<String> = TaskParameters.Key("filepath")
    val context: TaskParameters.Key<Context> = TaskParameters.Key("context")
  }
}
