// Stand-in for the host platform's "reveal in file manager": opens the file's folder through the desktop, where there is one.
package com.intellij.ide.actions

import java.awt.Desktop
import java.awt.GraphicsEnvironment
import java.nio.file.Path

object RevealFileAction {
  @JvmStatic
  fun isSupported(): Boolean = !GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)

  @JvmStatic
  fun getFileManagerName(): String = "File Manager"

  @JvmStatic
  fun openFile(file: Path) = Desktop.getDesktop().open(file.parent.toFile())
}
