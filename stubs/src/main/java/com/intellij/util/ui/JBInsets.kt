// Stand-in for the host platform's scaled insets.
package com.intellij.util.ui

import java.awt.Insets

object JBInsets {
  @JvmStatic fun emptyInsets(): Insets = Insets(0, 0, 0, 0)
}
