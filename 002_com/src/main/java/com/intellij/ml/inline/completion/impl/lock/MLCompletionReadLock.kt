package com.intellij.ml.inline.completion.impl.lock

import com.intellij.ml.inline.completion.impl.session.MLCompletionSession
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.editor.Editor
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong

/**
 * Runs an action under the read lock after verifying that the editor's
 * ML Completion session is still valid. If the session is invalid,
 * the computation is cancelled.
 */
internal object MLCompletionReadLock {

  private val LOG: Logger = Logger.getInstance(MLCompletionReadLock::class.java)
  private val usageCount: AtomicLong = AtomicLong(0)

  suspend fun <T> withLock(editor: Editor, action: () -> T): T {
    // The counter only tags trace lines so the messages of one call can be matched up.
    val currentUsageCount = usageCount.incrementAndGet()
    val session = MLCompletionSession.getOrNull(editor)
    // Without a session there is nothing to verify, so the action runs under the read lock
    // unconditionally.
    if (session == null) {
      LOG.trace { "ML Completion [$currentUsageCount]: no session is found to verify validity." }
      return readAction(action)
    }
    LOG.trace { "ML Completion [$currentUsageCount]: session is found to verify validity." }
    val result = readAction {
      // Validity is checked inside the same read action as the action, so the session cannot be
      // invalidated between the check and the run.
      if (session.isValid()) {
        LOG.trace { "ML Completion [$currentUsageCount]: session is valid, performing action." }
        RunResult.Success(action())
      } else {
        LOG.trace { "ML Completion [$currentUsageCount]: session is invalid, skipping action." }
        RunResult.Invalid
      }
    }
    return when (result) {
      is RunResult.Success -> result.result
      RunResult.Invalid -> {
        LOG.trace { "ML Completion [$currentUsageCount]: session is invalid, cancelling action." }
        // An invalid session cancels the caller's coroutine rather than returning a value.
        throw CancellationException()
      }
    }
  }

  /**
   * Success wraps the value so an action returning null still differs from Invalid.
   */
  private sealed interface RunResult<out T> {
    data class Success<T>(val result: T) : RunResult<T>
    data object Invalid : RunResult<Nothing>
  }
}

/** Runs [action] under the read lock while the ML completion session of [editor] stays valid. */
internal suspend fun <T> completionPipelineReadAction(editor: Editor, action: () -> T): T = MLCompletionReadLock.withLock(editor, action)
