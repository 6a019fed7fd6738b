package com.intellij.ml.inline.completion.impl.diagnostic

import com.intellij.ml.inline.completion.impl.StreamingProposal
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow

/** The responses the diagnostics window makes the completion clients answer with, instead of asking a model. */
@Service
class MLCompletionDiagnosticsMockService {
  /** How a mocked response arrives: at once, a character or a line at a time. */
  sealed class StreamingMode(val displayedName: String) {
    object Disabled : StreamingMode("Disabled")
    data class CharByChar(val delay: Duration) : StreamingMode("Char by char")
    data class LineByLine(val delay: Duration) : StreamingMode("Line by line")
  }

  /**
   * Each change assigns a new list and never mutates the old one, so a reader on another thread
   * sees a whole list.
   */
  @Volatile var mockedResponse: List<StreamingProposal>? = null
    private set

  /** The mocked responses; none while nothing is mocked. */
  val mockedProposals: List<StreamingProposal> get() = mockedResponse.orEmpty()

  /**
   * Appends one proposal. Its flow emits the chunks of [suggestion], waiting the mode's delay
   * before each chunk.
   */
  fun addMockResponse(suggestion: String, streamingMode: StreamingMode) {
    // Disabled gives the whole text as one chunk. The lookbehind split keeps each line break at
    // the end of its line: "a\nb" gives "a\n", "b".
    val chunks = when (streamingMode) {
      StreamingMode.Disabled -> listOf(suggestion)
      is StreamingMode.CharByChar -> suggestion.map { it.toString() }
      is StreamingMode.LineByLine -> suggestion.split(Regex("(?<=\n)"))
    }
    // Disabled carries no delay, so its single chunk comes at once.
    val pause = (streamingMode as? StreamingMode.CharByChar)?.delay ?: (streamingMode as? StreamingMode.LineByLine)?.delay ?: Duration.ZERO
    // The flow is cold, so every collection replays the chunks with their pauses.
    mockedResponse = mockedResponse.orEmpty() + StreamingProposal(flow {
      for (chunk in chunks) {
        delay(pause)
        emit(StreamingProposal.Data(chunk))
      }
    })
  }

  fun clearMock() {
    mockedResponse = null
  }

  companion object {
    fun getInstance(): MLCompletionDiagnosticsMockService = service()
  }
}
