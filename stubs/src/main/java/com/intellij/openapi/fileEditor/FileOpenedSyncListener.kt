// Stand-in for the host platform's listener told, at once, of a file opened with its editors.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic

interface FileOpenedSyncListener {
  fun fileOpenedSync(source: FileEditorManager, file: VirtualFile, editorsWithProviders: List<FileEditorWithProvider>) {}

  companion object {
    @JvmField val TOPIC: Topic<FileOpenedSyncListener> = Topic(FileOpenedSyncListener::class.java)
  }
}
