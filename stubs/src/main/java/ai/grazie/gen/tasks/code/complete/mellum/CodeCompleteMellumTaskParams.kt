// Stand-in for the AI gateway client's parameters of the code-model completion task.
package ai.grazie.gen.tasks.code.complete.mellum

data class CodeCompleteMellumTaskParams(
  val prefix: String,
  val suffix: String,
  val language: Language,
  val filepath: String,
  val multiline: Boolean,
  val context: List<ContextItem>,
  val explicitInvocation: Boolean,
  val useControlModel: UseControlModel,
  val debug: Boolean,
  val streaming: Boolean,
) {
  enum class Language { KOTLIN, PYTHON, JAVA, HCL, OTHER }

  enum class UseControlModel { ON, SILENT, OFF }
}
