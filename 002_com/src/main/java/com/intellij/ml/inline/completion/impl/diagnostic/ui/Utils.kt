/*
 * Answers whether ML completion diagnostics are on by reading an IDE registry key on each call.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.ui

import com.intellij.openapi.util.registry.Registry

internal fun isMLCompletionDiagnosticsEnabled(): Boolean {
  return Registry.`is`("ml.completion.enable.diagnostics")
}
