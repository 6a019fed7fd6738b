package com.intellij.uml

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.state.DiagramFullSnapshot
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile

/**
 * What a diagram file needs to be opened again as it was: the element it shows and the last builder's layout and
 * zoom. A new builder of a file whose builder is still in use takes that builder's layout and zoom.
 */
object ReopenInfo {
  private class Info(val element: Any?, val builder: DiagramBuilder)

  /**
   * Stored as user data on the file, so the info lives as long as that file object.
   */
  private val KEY = Key.create<Info>("Diagram.ReopenInfo")

  /** Records that [file] shows [element] through [builder]. */
  fun apply(file: VirtualFile, builder: DiagramBuilder, element: Any?) = file.putUserData(KEY, Info(element, builder))

  /**
   * True once the file variant of apply has run for the file.
   */
  fun isContains(file: VirtualFile): Boolean = file.getUserData(KEY) != null

  /** Gives [newBuilder] the layout and zoom [existingBuilder] shows [element] in. */
  fun apply(existingBuilder: DiagramBuilder, newBuilder: DiagramBuilder, element: Any?) {
    // The element is not used: the whole snapshot of the existing builder is restored,
    // asynchronously, so the new builder may not show it yet on return.
    DiagramFullSnapshot.Factory.getInstance().makeSnapshot(existingBuilder).restoreAsync(newBuilder)
  }
}
