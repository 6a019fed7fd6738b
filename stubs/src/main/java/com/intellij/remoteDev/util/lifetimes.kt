// Stand-in for the host platform's remote-development lifetime helper.
package com.intellij.remoteDev.util

import com.jetbrains.rd.util.lifetime.Lifetime

/** Runs [action] when [this] ends, or now if it has ended. */
fun Lifetime.onTerminationOrNowSafe(action: () -> Unit) = onTermination(action)
