// Stand-in for the AI gateway client's parameters of the slow code-completion task.
package ai.grazie.gen.tasks.code.complete.slow

data class CodeCompleteSlowTaskParams(
  val prefix: String,
  val suffix: String,
  val language: String,
  val filepath: String,
  val context: List<ContextItem>,
)
