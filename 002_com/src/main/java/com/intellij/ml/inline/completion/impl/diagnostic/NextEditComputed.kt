/*
 * Session payload recording how many diffs a next-edit computation produced.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

data class NextEditComputed(val diffs: Int) : NextEditSessionMessagePayload
