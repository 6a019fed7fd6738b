/*
 * Turns streamed model text into newline-terminated chunks and then into streaming proposal data.
 * Incoming text chunks are buffered and split at each newline, and every piece is wrapped as a
 * StreamingParts.Line. chunkToFirstAndRest then maps those parts to proposal data together with a
 * details holder, which carries the external-model marker unless told otherwise.
 */
package com.intellij.ml.llm.completion.cloud.client

import com.intellij.ml.inline.completion.impl.DetailsHolder
import com.intellij.ml.inline.completion.impl.MLCompletionProposalsDetails
import com.intellij.ml.inline.completion.impl.StreamingProposal
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

object CompletionStreamingUtils {
  fun <T> Flow<T>.assertCollectedOnce(): Flow<T> {
    val flag = AtomicBoolean(false)

    return flow {
      // The flag is created once per call, so every collection of the returned flow shares it and
      // any second collection trips this check; assert only runs when JVM assertions are enabled.
      assert(flag.compareAndSet(false, true)) { "Flow has already been collected" }
      collect {
        emit(it)
      }
    }
  }

  fun createExternalDetails(external: Boolean = true): DetailsHolder {
    return DetailsHolder().also {
      if (external) {
        it[MLCompletionProposalsDetails.EXTERNAL_MODEL_MARKER] = Unit
      }
    }
  }

  fun chunkToFirstAndRest(parts: Flow<StreamingParts>, external: Boolean = true): Flow<StreamingProposal.Data> {
    return flow {
      // Building the holder inside the flow block gives each collection its own DetailsHolder
      // instead of one shared across collectors.
      val details = createExternalDetails(external)
      emitAll(parts.mapStreamingProposal(details))
    }
  }

  private fun chunkLines(flow: Flow<String>): Flow<String> {
    return flow {
      val buffer = StringBuilder()
      flow.collect { chunk ->
        buffer.append(chunk)
        // Chunks "ab\nc" then "d\n" emit "ab\n" first, keep "c" buffered, and then emit "cd\n";
        // every emitted piece keeps its trailing newline.
        var index = buffer.indexOf("\n")
        while (index >= 0) {
          emit(buffer.substring(0, index + 1))
          buffer.delete(0, index + 1)
          index = buffer.indexOf("\n")
        }
      }
      // Text after the last newline comes out once the upstream ends, and empty input emits
      // nothing.
      if (buffer.isNotEmpty()) {
        emit(buffer.toString())
      }
    }
  }

  internal fun Flow<String>.chunkLines(): Flow<String> {
    return chunkLines(this)
  }

  /**
   * Splits the incoming text into lines and maps each line to streaming parts.
   */
  fun chunkByParts(flow: Flow<String>): Flow<StreamingParts> {
    return chunkLines(flow).map { StreamingParts.Line(it) }
  }
}
