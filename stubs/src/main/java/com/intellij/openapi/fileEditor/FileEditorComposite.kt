// Stand-in for the host platform's editors of one open file, as opening the file gives them back.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider

interface FileEditorComposite {
  val allEditors: List<FileEditor>
  fun getAllEditorsWithProviders(): List<FileEditorWithProvider>

  companion object {
    /** No editors: what opening a file that cannot be opened gives. */
    @JvmField val EMPTY: FileEditorComposite = object : FileEditorComposite {
      override val allEditors: List<FileEditor> get() = emptyList()
      override fun getAllEditorsWithProviders(): List<FileEditorWithProvider> = emptyList()
      override fun toString() = "FileEditorComposite.EMPTY"
    }
  }
}
