// Stand-in for the remote-development UI model's states of a checked control.
package com.jetbrains.ide.model.uiautomation

@Suppress("EnumEntryName")
enum class ValidationStates { validationPassed, validationWarning, validationError }
