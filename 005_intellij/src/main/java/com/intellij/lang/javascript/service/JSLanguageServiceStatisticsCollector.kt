package com.intellij.lang.javascript.service

import com.intellij.openapi.components.Service
import java.util.concurrent.atomic.AtomicLong

/** Counts the answers and characters the services sent, in unit tests. */
@Service
class JSLanguageServiceStatisticsCollector {
  val responses = AtomicLong()
  val characters = AtomicLong()

  /**
   * Counts characters, not bytes; the two counters don't change in one atomic step.
   */
  fun responseReceived(length: Int) {
    responses.incrementAndGet()
    characters.addAndGet(length.toLong())
  }
}
