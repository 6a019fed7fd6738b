// Stand-in for the host platform's file of a fragment injected into a host file.
package com.intellij.injected.editor

import com.intellij.openapi.vfs.VirtualFile

interface VirtualFileWindow {
  /** The host file. */
  val delegate: VirtualFile
}
