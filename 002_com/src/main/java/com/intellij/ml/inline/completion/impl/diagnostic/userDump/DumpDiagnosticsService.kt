package com.intellij.ml.inline.completion.impl.diagnostic.userDump

import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionEvent
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionEventListener
import com.intellij.ml.inline.completion.impl.diagnostic.TextMessage
import com.intellij.ml.inline.completion.impl.diagnostic.toTextMessage
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** How long a user dump listens to the completion events. */
internal val COLLECTION_TIME = 10.seconds

/** Runs the user dump of diagnostics in the application's scope, so it outlives the action that started it. */
@Service(Service.Level.APP)
internal class DumpDiagnosticsService(private val scope: CoroutineScope) {
  /**
   * Returns the job so the caller can wait for it or cancel it. The job lives in the application
   * scope, not the caller's.
   */
  fun launch(): Job = scope.launch { collectDumpAndReport() }

  companion object {
    fun getInstance(): DumpDiagnosticsService = service()
  }
}

/** Keeps the text of each event it hears, in order. */
internal class DumpListener : MLCompletionEventListener {
  /**
   * Events may arrive on several threads; the queue keeps them in the order they were added.
   */
  private val messages = ConcurrentLinkedQueue<TextMessage>()

  override fun onEvent(event: MLCompletionEvent) {
    // Events with no text form are left out of the dump.
    event.toTextMessage()?.let(messages::add)
  }

  /**
   * A snapshot: messages added afterwards are not in it.
   */
  fun extractMessages(): List<TextMessage> = messages.toList()
}
