// Stand-in for the AI plugin's usage-statistics field of a request's private text (prompt parts, file names), which
// only its own recorder logs.
package com.intellij.ml.llm.core.statistics.llmc

import com.intellij.internal.statistic.eventLog.events.EventField

class RequestPrivateData(name: String) : EventField<String?>(name)
