package com.jetbrains.rd.platform.codeWithMe.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/** The scope that the connection's background work runs in. */
class Services(val scope: CoroutineScope) {
  companion object {
    /**
     * SupervisorJob: one failed job cancels neither the scope nor its other jobs.
     */
    val instance = Services(CoroutineScope(SupervisorJob() + Dispatchers.Default))
    /**
     * For blocking IO, apart from the scope's Default dispatcher.
     */
    val context: CoroutineContext = Dispatchers.IO
  }
}
