package com.intellij.ml.inline.completion.impl.diagnostic

import com.intellij.ml.inline.completion.impl.StreamingProposal
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow

/** The responses the diagnostics mock window set: while there are some, completion answers with them instead of a model. */
@Service(Service.Level.APP)
class MLCompletionDiagnosticsMockService {
  /** How a mocked response arrives: all at once, a character or a line at a time. */
  sealed class StreamingMode(val displayedName: String) {
    internal abstract fun chunks(text: String): List<String>
    internal open val pause: Duration get() = Duration.ZERO

    data object Disabled : StreamingMode("Disabled") {
      override fun chunks(text: String) = listOf(text)
    }

    data class CharByChar(override val pause: Duration) : StreamingMode("Char by char") {
      override fun chunks(text: String) = text.map(Char::toString)
    }

    data class LineByLine(override val pause: Duration) : StreamingMode("Line by line") {
      override fun chunks(text: String) = text.split('\n').let { lines -> lines.mapIndexed { i, line -> if (i < lines.lastIndex) "$line\n" else line } }
    }
  }

  private val responses = CopyOnWriteArrayList<StreamingProposal>()

  /** The mocked responses, each streamed as its mode says. */
  val mockedProposals: List<StreamingProposal> get() = responses.toList()

  fun addMockResponse(text: String, mode: StreamingMode) {
    responses += StreamingProposal(flow {
      for (chunk in mode.chunks(text)) {
        delay(mode.pause)
        emit(StreamingProposal.Data(chunk))
      }
    })
  }

  fun clearMock() = responses.clear()

  companion object {
    fun getInstance(): MLCompletionDiagnosticsMockService = service()
  }
}
