/*
 * Data-free singleton payload, so every process-start message shares one instance.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

object ProcessStarted : NativeServerPayload()
