// Stand-in for the host platform's usage-statistics event with any of its registered fields.
package com.intellij.internal.statistic.eventLog.events

typealias VarargEventId = com.intellij.internal.statistic.eventLog.EventLogGroup.VarargEventId
