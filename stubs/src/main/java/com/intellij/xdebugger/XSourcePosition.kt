// Stand-in for the host debugger's position in a source file.
package com.intellij.xdebugger

import com.intellij.openapi.vfs.VirtualFile

interface XSourcePosition {
  val file: VirtualFile
  val offset: Int
}
