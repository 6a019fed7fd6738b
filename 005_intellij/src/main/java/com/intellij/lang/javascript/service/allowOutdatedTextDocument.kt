package com.intellij.lang.javascript.service

import kotlinx.coroutines.withContext

private val outdatedTextDocumentAllowed = ThreadLocal.withInitial { false }

/** Runs [action] with the server's text of a document allowed to lag behind the editor's (by a tolerable change). */
suspend fun <T> allowOutdatedTextDocument(action: suspend () -> T): T = withContext(JSAllowOutdatedTextDocumentContextElement) { action() }

/** Whether code on this thread runs in [allowOutdatedTextDocumentBlocking]. */
fun isOutdatedTextDocumentAllowed(): Boolean = outdatedTextDocumentAllowed.get()

/** [allowOutdatedTextDocument] for blocking code on this thread. */
fun <T> allowOutdatedTextDocumentBlocking(action: () -> T): T {
  val before = outdatedTextDocumentAllowed.get()
  outdatedTextDocumentAllowed.set(true)
  try {
    return action()
  }
  finally {
    outdatedTextDocumentAllowed.set(before)
  }
}
