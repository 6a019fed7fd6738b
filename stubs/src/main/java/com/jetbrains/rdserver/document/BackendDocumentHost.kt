// Stand-in for the split-mode backend's document host of one client: the ids its documents are known by.
package com.jetbrains.rdserver.document

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Document
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class BackendDocumentHost private constructor() {
  private val lastId = AtomicInteger()
  private val ids = ConcurrentHashMap<Document, Int>()

  /** The id of [document], made on first use. */
  fun createId(document: Document): Int = ids.computeIfAbsent(document) { lastId.incrementAndGet() }

  companion object {
    private val hosts = ConcurrentHashMap<ClientAppSession, BackendDocumentHost>()

    @JvmStatic fun getInstance(session: ClientAppSession): BackendDocumentHost = hosts.computeIfAbsent(session) { BackendDocumentHost() }
  }
}
