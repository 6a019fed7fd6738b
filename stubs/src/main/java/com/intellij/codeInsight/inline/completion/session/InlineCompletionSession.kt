// Stand-in for the host platform's inline-completion session: one request of an editor, alive until the editor moves on.
package com.intellij.codeInsight.inline.completion.session

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.logs.InlineCompletionLogsContainer
import com.intellij.openapi.editor.Editor
import java.util.Collections
import java.util.WeakHashMap

class InlineCompletionSession private constructor(val request: InlineCompletionRequest) {
  val context: InlineCompletionContext = InlineCompletionContext()
  val logsContainer: InlineCompletionLogsContainer = InlineCompletionLogsContainer()

  class InlineCompletionContext {
    @Volatile var isDisposed: Boolean = false
      private set

    fun dispose() {
      isDisposed = true
    }
  }

  companion object {
    private val sessions: MutableMap<Editor, InlineCompletionSession> = Collections.synchronizedMap(WeakHashMap())

    fun getOrNull(editor: Editor): InlineCompletionSession? = sessions[editor]

    /** Starts the session of [request] in its editor, ending the one before. */
    fun start(request: InlineCompletionRequest): InlineCompletionSession =
      InlineCompletionSession(request).also { sessions.put(request.editor, it)?.context?.dispose() }

    /** Ends the session of [editor], as the host does when the editor moves on. */
    fun remove(editor: Editor) {
      sessions.remove(editor)?.context?.dispose()
    }
  }
}
