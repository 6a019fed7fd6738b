/*
 * Sealed base, so every native-server payload subclass must sit in this package and module.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

sealed class NativeServerPayload
