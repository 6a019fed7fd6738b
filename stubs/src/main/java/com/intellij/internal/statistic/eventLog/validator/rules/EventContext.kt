// Stand-in for the host platform's event a usage-statistics value is validated in: its id and its data.
package com.intellij.internal.statistic.eventLog.validator.rules

class EventContext(val eventId: String, val eventData: Map<String, Any?>)
