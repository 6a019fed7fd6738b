// Stand-in for the host platform's problem found in a dialog's input.
package com.intellij.openapi.ui

class ValidationInfo(val message: String)
