// Stand-in for the AI gateway client's piece of context of the slow code-completion task.
package ai.grazie.gen.tasks.code.complete.slow

data class ContextItem(val origin: String, val filepath: String, val content: String)
