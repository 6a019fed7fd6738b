/*
 * Fallback validator that rejects every log message it is asked about.
 */
package com.intellij.ml.inline.completion.impl.logs.validation

internal class DefaultLogMessageValidator : LogMessageValidator {
  override fun isMessageAllowed(message: String): Boolean = false
}
