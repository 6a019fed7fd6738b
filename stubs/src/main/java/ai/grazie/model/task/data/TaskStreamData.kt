// Stand-in for the AI gateway client's piece of a streamed task answer, under its older package (the same type).
package ai.grazie.model.task.data

typealias TaskStreamData = ai.grazie.model.task.data.v3.TaskStreamData
