// Stand-in for the host platform's action that shows a file in the system's file manager.
package com.intellij.ide.actions

import java.awt.Desktop
import com.intellij.openapi.diagnostic.Logger
import java.io.File

object RevealFileAction {
  @JvmStatic
  fun openFile(file: File) {
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) Desktop.getDesktop().open(file.parentFile)
    else Logger.getInstance(RevealFileAction::class.java).info("Reveal $file")
  }
}
