// Stand-in for the remote-development model of a test event of one execution.
package com.jetbrains.codeWithMe.model

class TestsModel(val executionId: Long, val text: String) {
  override fun toString() = "TestsModel($executionId, $text)"
}
