// Stand-in for the AI gateway client's piece of streamed task text, under its older package (the same type).
package ai.grazie.model.task.data

typealias TaskStreamText = ai.grazie.model.task.data.v3.TaskStreamText
