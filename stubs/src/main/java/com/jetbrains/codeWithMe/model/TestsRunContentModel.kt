// Stand-in for the remote-development model of test runs: the signal of their test events.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.Signal

class TestsRunContentModel {
  val testEvent = Signal<TestsModel>()
}
