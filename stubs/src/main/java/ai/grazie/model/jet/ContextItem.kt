// Stand-in for the AI gateway client's piece of completion context from another file.
package ai.grazie.model.jet

data class ContextItem(val origin: String, val filepath: String, val content: String)
