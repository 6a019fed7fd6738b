// Stand-in for the remote-development platform's traffic of one protocol entity: messages and bytes each way.
package com.jetbrains.rd.platform.codeWithMe.diagnostics.statistics.entity

class EntityStatistics {
  @Volatile var sentMessages = 0L
  @Volatile var sentBytes = 0L
  @Volatile var receivedMessages = 0L
  @Volatile var receivedBytes = 0L
}
