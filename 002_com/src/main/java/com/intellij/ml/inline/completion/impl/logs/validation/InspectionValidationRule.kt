/*
 * Accepts a logged string only if some validator from the allowed-log-message extension point
 * allows it; otherwise the value is rejected.
 */
package com.intellij.ml.inline.completion.impl.logs.validation

import com.intellij.internal.statistic.eventLog.validator.ValidationResultType
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext
import com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomValidationRule
import com.intellij.openapi.extensions.ExtensionPointName

class InspectionValidationRule : CustomValidationRule() {
  private val logMessageValidators: List<LogMessageValidator> by lazy {
    // Computed once on first validation; an empty extension list falls back to the default
    // validator.
    ExtensionPointName.create<LogMessageValidator>("com.intellij.allowedLogMessage").extensionList
      .takeIf { it.isNotEmpty() } ?: listOf(DefaultLogMessageValidator())
  }

  override fun getRuleId(): String = "code_inspection_rule_id"

  /**
   * any stops at the first validator that allows the data.
   */
  override fun doValidate(data: String, context: EventContext): ValidationResultType =
    if (logMessageValidators.any { it.isMessageAllowed(data) })
      ValidationResultType.ACCEPTED
    else
      ValidationResultType.REJECTED
}
