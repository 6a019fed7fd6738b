package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.vfs.VirtualFile

/** Makes the model a client shows of the editors of one provider; a client gets an editor only from a provider one accepts. */
interface BackendFileEditorModelCreator {
  /**
   * Called for each file and provider. Returning false leaves that provider's editors out for this
   * client.
   */
  fun accept(session: ClientProjectSession, file: VirtualFile, provider: FileEditorProvider): Boolean

  companion object {
    /**
     * Implementations are found under this extension point name.
     */
    val EP = ExtensionPointName<BackendFileEditorModelCreator>("com.jetbrains.rdserver.backendFileEditorModelCreator")
  }
}
