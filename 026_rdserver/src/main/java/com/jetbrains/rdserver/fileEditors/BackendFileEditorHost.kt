package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.fileEditor.impl.EditorComposite
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.reactive.Signal
import java.util.concurrent.ConcurrentHashMap

/**
 * The editors of one client's files: each composite under the id of its file, and the requests to the client's
 * frontend to show one ([openRequests]) or to close a file in every window ([closeRequests]).
 */
class BackendFileEditorHost private constructor(val session: ClientProjectSession) {
  /**
   * One composite per file id. Binding the id again replaces the earlier composite.
   */
  val composites = ConcurrentHashMap<RdFileId, EditorComposite>()
  val openRequests = Signal<Pair<RdFileId, FileEditorOpenOptions>>()
  val closeRequests = Signal<RdFileId>()

  /**
   * This is a linear search by identity. An unbound composite gives null, and the requests below
   * are then dropped.
   */
  private fun idOf(composite: EditorComposite) = composites.entries.firstOrNull { it.value === composite }?.key

  fun bindComposite(fileId: RdFileId, composite: EditorComposite) {
    composites[fileId] = composite
  }

  fun requestEditorOpeningOnClient(composite: EditorComposite, options: FileEditorOpenOptions) {
    idOf(composite)?.let { openRequests.fire(it to options) }
  }

  fun closeFileWithCopies(composite: EditorComposite) {
    idOf(composite)?.let { closeRequests.fire(it) }
  }

  companion object {
    private val hosts = ConcurrentHashMap<ClientProjectSession, BackendFileEditorHost>()

    /**
     * One host per session, created on first use and removed from the map when the session's app
     * session is disposed. tryRegister does not throw if that session is already disposed.
     */
    fun getInstance(session: ClientProjectSession): BackendFileEditorHost = hosts.computeIfAbsent(session) { s ->
      BackendFileEditorHost(s).also { Disposer.tryRegister(s.appSession) { hosts.remove(s) } }
    }
  }
}
