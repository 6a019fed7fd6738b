// Stand-in for the AI gateway client's piece of streamed task text (text of a model, so also a model's stream text).
package ai.grazie.model.task.data.v3

import ai.grazie.model.llm.data.stream.LLMStreamText

class TaskStreamText(content: String) : LLMStreamText(content), TaskStreamData
