// Stand-in for the host platform's options of opening a file in an editor window.
package com.intellij.openapi.fileEditor.impl

data class FileEditorOpenOptions(
  /** Select the opened editor. */
  val selectAsCurrent: Boolean = true,
  /** Give back the file's open composite, if it has one, rather than opening another. */
  val reuseOpen: Boolean = false,
)
