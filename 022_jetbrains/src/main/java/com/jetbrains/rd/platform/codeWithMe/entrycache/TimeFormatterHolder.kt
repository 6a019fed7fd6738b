package com.jetbrains.rd.platform.codeWithMe.entrycache

import java.time.format.DateTimeFormatter

/**
 * Holder exposing the shared date-time formatter ([TIME_DATE_TIME_FORMATTER]).
 */
class TimeFormatterHolder private constructor() {
    companion object {
        val Formatter: DateTimeFormatter
            get() = TIME_DATE_TIME_FORMATTER
    }
}
