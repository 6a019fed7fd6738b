// Stand-in for the JavaScript plugin's internal-mode statistics of type evaluation: a count of the types evaluated.
package com.intellij.lang.javascript.psi.resolve

import com.intellij.openapi.components.Service
import java.util.concurrent.atomic.AtomicLong

@Service
class JSEvaluationStatisticsCollector {
  val evaluated = AtomicLong()

  fun typeEvaluated() {
    evaluated.incrementAndGet()
  }
}
