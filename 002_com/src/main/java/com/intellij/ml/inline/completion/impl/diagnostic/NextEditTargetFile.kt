/*
 * Session payload holding a target file's text before and after the edit.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

data class NextEditTargetFile(val before: String, val after: String): NextEditSessionMessagePayload
