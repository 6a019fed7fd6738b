// Stand-in for the host platform's usage-statistics state metric: an event id and its data by field name.
package com.intellij.internal.statistic.beans

data class MetricEvent(val eventId: String, val data: Map<String, Any?>)
