// Stand-in for the AI gateway client's piece of context of the code-model completion task.
package ai.grazie.gen.tasks.code.complete.mellum

data class ContextItem(val origin: String, val filepath: String, val content: String)
