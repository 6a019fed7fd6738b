// Stand-in for the host platform's read/write action shorthands: each runs its block under the application's lock.
package com.intellij.openapi.application

import com.intellij.openapi.util.Computable

fun <T> runReadAction(action: () -> T): T = ApplicationManager.getApplication().runReadAction(Computable(action))

fun <T> runWriteAction(action: () -> T): T = ApplicationManager.getApplication().runWriteAction(Computable(action))

suspend fun <T> readAction(action: () -> T): T = runReadAction(action)

suspend fun <T> writeAction(action: () -> T): T = runWriteAction(action)

/** Runs [action] as a write action on the event-dispatch thread, suspending until it is done. */
suspend fun <T> edtWriteAction(action: () -> T): T = kotlinx.coroutines.suspendCancellableCoroutine { continuation ->
  javax.swing.SwingUtilities.invokeLater { continuation.resumeWith(runCatching { runWriteAction(action) }) }
}

/** Runs [action] under the write-intent lock: here the read lock of the application. */
fun <T> writeIntentReadAction(action: () -> T): T = ApplicationManager.getApplication().runReadAction(com.intellij.openapi.util.Computable { action() })
