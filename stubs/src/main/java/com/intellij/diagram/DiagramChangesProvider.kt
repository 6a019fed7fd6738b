// Stand-in for the host's providers of what a diagram of changes shows (extension com.intellij.diagram.ChangesProvider).
package com.intellij.diagram

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vcs.changes.Change

abstract class DiagramChangesProvider {
  /** Whether this provider shows [change]. */
  abstract fun accept(change: Change): Boolean

  companion object {
    @JvmField val EP: ExtensionPointName<DiagramChangesProvider> = ExtensionPointName("com.intellij.diagram.ChangesProvider")
  }
}
