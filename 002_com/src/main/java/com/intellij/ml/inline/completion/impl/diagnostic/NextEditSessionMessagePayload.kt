/*
 * Sealed root, so all next-edit payload types sit in this package and module.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

sealed interface NextEditSessionMessagePayload
