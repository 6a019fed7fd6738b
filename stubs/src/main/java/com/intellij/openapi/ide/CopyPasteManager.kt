// Stand-in for the host platform's clipboard: the system clipboard, or one of its own where there is none (headless).
package com.intellij.openapi.ide

import java.awt.GraphicsEnvironment
import java.awt.Toolkit
import java.awt.datatransfer.Clipboard
import java.awt.datatransfer.Transferable

class CopyPasteManager private constructor() {
  private val clipboard: Clipboard =
    if (GraphicsEnvironment.isHeadless()) Clipboard("copy-paste") else Toolkit.getDefaultToolkit().systemClipboard

  /**
   * Keeps no copy history, unlike the platform's.
   */
  fun setContents(content: Transferable) = clipboard.setContents(content, null)

  fun getContents(): Transferable? = clipboard.getContents(null)

  companion object {
    private val instance = CopyPasteManager()

    @JvmStatic
    fun getInstance(): CopyPasteManager = instance
  }
}
