package com.intellij.ml.llm.completion.cloud.logs

import com.intellij.ml.llm.completion.cloud.context.mainEditor.CloudCompletionContext
import com.intellij.openapi.components.Service

/** The context of the last cloud request, kept for the detailed log of the suggestion inserted from it. */
@Service
class InlineCompletionDetailedService {
  class Holder(val contextMessage: LogsContextMessage?)

  class LogsContextMessage(val prefix: String, val suffix: String, val filepath: String, val items: List<LogsContextItem>)

  /**
   * Volatile, so a holder set by remember on one thread is seen by getHolder on another.
   */
  @Volatile
  private var holder = Holder(null)

  /**
   * Holds no context until remember is first called.
   */
  fun getHolder(): Holder = holder

  fun remember(context: CloudCompletionContext) {
    val items = context.items.map { LogsContextItem(it.origin, it.filepath, it.content) }
    // Replaces the holder instead of changing it, so a reader keeps a consistent snapshot.
    holder = Holder(LogsContextMessage(context.prefix.string, context.suffix.string, context.filepath.string, items))
  }
}

/** A piece of context as the detailed log sends it: where it came from, its file and its text. */
data class LogsContextItem(val type: String, val filepath: String, val content: String)
