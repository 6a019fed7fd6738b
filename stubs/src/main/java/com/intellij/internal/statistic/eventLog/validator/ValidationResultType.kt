// Stand-in for the host platform's verdict of a usage-statistics validation rule on a value.
package com.intellij.internal.statistic.eventLog.validator

enum class ValidationResultType { ACCEPTED, REJECTED }
