// Stand-in for the AI gateway client's piece of a streamed task answer.
package ai.grazie.model.task.data.v3

interface TaskStreamData {
  val content: String
}
