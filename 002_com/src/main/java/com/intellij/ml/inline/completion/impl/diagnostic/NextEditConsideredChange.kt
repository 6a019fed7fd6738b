/*
 * Session payload carrying one considered change as a path with its text.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

data class NextEditConsideredChange(val path: String, val text: String): NextEditSessionMessagePayload
