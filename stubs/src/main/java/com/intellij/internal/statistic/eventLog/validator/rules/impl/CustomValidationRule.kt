// Stand-in for the host platform's custom validation rule of usage-statistics values, registered by its rule id.
package com.intellij.internal.statistic.eventLog.validator.rules.impl

import com.intellij.internal.statistic.eventLog.validator.ValidationResultType
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext

abstract class CustomValidationRule {
  abstract fun getRuleId(): String

  protected abstract fun doValidate(data: String, context: EventContext): ValidationResultType

  /** The verdict on [data]; an empty value is always accepted. */
  fun validate(data: String, context: EventContext): ValidationResultType = if (data.isEmpty()) ValidationResultType.ACCEPTED else doValidate(data, context)
}
