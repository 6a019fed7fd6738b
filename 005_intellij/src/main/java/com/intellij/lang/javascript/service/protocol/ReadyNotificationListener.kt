package com.intellij.lang.javascript.service.protocol

import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.Ref
import java.util.concurrent.CountDownLatch

class ReadyNotificationListener(
  private val countDownLatch: CountDownLatch,
  private val checker: JSLanguageServiceNodeStdProtocolBase.ReadyChecker,
  private val result: Ref<Boolean>
) : ProcessAdapter() {
  override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
    // Once the latch reaches zero, further output is not passed to the checker.
    if (countDownLatch.count > 0) {
      checker.check(event, outputType, result, countDownLatch)
    }
  }

  /**
   * Termination releases any waiter even if readiness was never reported; result then keeps
   * whatever the checker last set.
   */
  override fun processTerminated(event: ProcessEvent) {
    countDownLatch.countDown()
  }

}
