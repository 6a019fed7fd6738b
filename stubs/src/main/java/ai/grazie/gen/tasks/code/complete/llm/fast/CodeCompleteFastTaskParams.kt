// Stand-in for the AI gateway client's parameters of the fast code-completion task.
package ai.grazie.gen.tasks.code.complete.llm.fast

data class CodeCompleteFastTaskParams(
  val prefix: String,
  val suffix: String,
  val language: String,
  val filepath: String,
)
