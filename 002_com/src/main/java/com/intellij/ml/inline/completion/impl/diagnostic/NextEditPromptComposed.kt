/*
 * Session payload carrying the composed prompt as one plain string.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

data class NextEditPromptComposed(val payload: String) : NextEditSessionMessagePayload
