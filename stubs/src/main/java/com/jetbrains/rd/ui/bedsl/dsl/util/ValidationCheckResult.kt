// Stand-in for the remote-development UI builder's outcome of a check rule: a message and the state it puts a control in.
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.ValidationStates

data class ValidationCheckResult(val message: String? = null, val states: ValidationStates = ValidationStates.validationError) {
  constructor(validationState: ValidationStates, message: String? = null) : this(message, validationState)
}
