// Stand-in for the host platform's holder of the usage-log fields of an editor's inline-completion session.
package com.intellij.codeInsight.inline.completion.logs

import com.intellij.codeInsight.inline.completion.session.InlineCompletionSession
import com.intellij.openapi.editor.Editor
import java.util.concurrent.ConcurrentHashMap

class InlineCompletionLogsContainer {
  /** The fields logged so far, by name. */
  val fields: MutableMap<String, Any?> = ConcurrentHashMap()

  companion object {
    /** The container of the editor's running session; null when no session runs. */
    fun get(editor: Editor): InlineCompletionLogsContainer? = InlineCompletionSession.getOrNull(editor)?.logsContainer
  }
}
