// Stand-in for the remote-development UI model of a control's check: its state and message.
package com.jetbrains.ide.model.uiautomation

data class ValidationResult(val state: ValidationStates, val message: String? = null)
