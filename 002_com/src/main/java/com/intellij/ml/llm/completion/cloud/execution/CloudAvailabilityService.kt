/*
 * Counts consecutive failed cloud requests and, once the streak is long enough, marks cloud
 * completion unavailable for a delay chosen by streak level; a launched coroutine clears the flag
 * when the delay ends. A success resets the streak and the flag and cancels the pending reset job.
 * A settings change made outside local mode while unavailable counts as a success.
 */
package com.intellij.ml.llm.completion.cloud.execution

import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionLogger
import com.intellij.ml.llm.completion.impl.CloudCompletionAuthImpl
import com.intellij.ml.llm.completion.impl.CloudCompletionSettingsImpl
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.annotations.TestOnly

/**
 * Tracks failed cloud completion requests and temporarily disables cloud completion after repeated failures.
 */
@Service
class CloudAvailabilityService(private val cs: CoroutineScope) {
  private val failsStreak = AtomicInteger(0)

  private val unavailable: AtomicBoolean = AtomicBoolean(false)

  /**
   * Reset job from the latest disable, cancelled when a success arrives.
   */
  private val lastResetJob = AtomicReference<Job?>(null)

  init {
    cs.launch { makeAvailableWhenLocalModeDisabled() }
  }

  /**
   * Resets state
   */
  fun registerSuccess() {
    failsStreak.set(0)
    unavailable.set(false)
    lastResetJob.get()?.cancel()
  }

  fun registerFailed() {
    val curStreak = failsStreak.incrementAndGet()
    val desiredDelay = run {
      // Every three failures raise the level: a streak of 1 to 3 gives level 0 (no delay), 4 gives
      // (4-1)/3 = 1 (one minute), and 10 gives 3, clamped to the last level (five minutes).
      val level = (curStreak - 1) / FAILS_FOR_NEXT_LEVEL
      DELAY_PER_LEVEL[level.coerceAtMost(DELAY_PER_LEVEL.size - 1)]
    }
    // Failures at a zero-delay level only count toward the streak.
    if (desiredDelay.inWholeMilliseconds == 0L) {
      return
    }
    // Only one caller can flip the flag, so failures during an active delay neither extend it nor
    // launch another reset job.
    if (!unavailable.compareAndSet(false, true)) {
      // We are already unavailable
      return
    }
    LOG.warn("Due to $curStreak unsuccessful requests cloud completion is disabled for $desiredDelay")
    val job = cs.launch {
      delay(desiredDelay)
      unavailable.set(false)
    }
    lastResetJob.set(job)
  }

  fun shouldSkipDueToUnavailability(): Boolean {
    return unavailable.get()
  }

  private suspend fun makeAvailableWhenLocalModeDisabled(): Nothing {
    CloudCompletionSettingsImpl.settingsUpdatedFlow.collect {
      if (!CloudCompletionAuthImpl.isLocalMode() && unavailable.get()) {
        registerSuccess()
      }
    }
  }

  @TestOnly
  internal suspend fun resetImmediately() {
    lastResetJob.get()?.cancelAndJoin()
    unavailable.set(false)
  }

  companion object {
    val FAILS_FOR_NEXT_LEVEL: Int = 3
    val DELAY_PER_LEVEL: List<Duration> = listOf(0.minutes, 1.minutes, 5.minutes)

    private val LOG by lazy { MLCompletionLogger(logger<CloudAvailabilityService>()) }

    fun getInstance(): CloudAvailabilityService = service<CloudAvailabilityService>()
  }
}
