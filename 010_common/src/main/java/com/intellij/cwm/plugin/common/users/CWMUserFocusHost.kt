package com.intellij.cwm.plugin.common.users

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

/** Where each participant's focus is: the document each works in, and the tool window the followed user has active. */
@Service(Service.Level.PROJECT)
class CWMUserFocusHost(private val project: Project) {
  /**
   * Holds one document per client, and the latest notice wins. With no lead, or no entry for the
   * lead, isLeadEditor is false.
   */
  private val focusedDocuments = ConcurrentHashMap<ClientId, Document>()
  /** The client whose focus the followers' editors show. */
  @Volatile var leadClientId: ClientId? = null
  /**
   * Volatile, like leadClientId, so a write on one thread is seen on others.
   */
  @Volatile var leadActiveToolWindowId: String? = null

  /** [clientId] works in [document] now. */
  fun serverNotify(document: Document, clientId: ClientId) {
    focusedDocuments[clientId] = document
  }

  /** Whether [editor] shows the document the lead works in. */
  fun isLeadEditor(editor: Editor): Boolean = leadClientId?.let { focusedDocuments[it] } == editor.document

  companion object {
    /**
     * There is one instance per project.
     */
    fun getInstance(project: Project): CWMUserFocusHost = project.service()
  }
}
