// Stand-in for the host platform's "reveal in file manager": opens the file's folder through the desktop, where there is one.
package com.intellij.ide.actions

import com.intellij.openapi.diagnostic.Logger
import java.awt.Desktop
import java.awt.GraphicsEnvironment
import java.io.File
import java.nio.file.Path

object RevealFileAction {
  @JvmStatic
  fun isSupported(): Boolean = !GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)

  /**
   * Fixed here; the platform names the system's file manager.
   */
  @JvmStatic
  fun getFileManagerName(): String = "File Manager"

  @JvmStatic
  fun openFile(file: Path) = openFile(file.toFile())

  @JvmStatic
  fun openFile(file: File) {
    // A desktop with no file manager to open folders fails; that is logged, as the host reports it.
    val opened = isSupported() && runCatching { Desktop.getDesktop().open(file.parentFile) }.isSuccess
    if (!opened) Logger.getInstance(RevealFileAction::class.java).info("Reveal $file")
  }
}
