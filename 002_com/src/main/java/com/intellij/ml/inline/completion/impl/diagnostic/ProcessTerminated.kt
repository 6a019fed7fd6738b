/*
 * Native-server payload carrying the exit code of a terminated process.
 */
package com.intellij.ml.inline.completion.impl.diagnostic

data class ProcessTerminated(val exitCode: Int) : NativeServerPayload()
