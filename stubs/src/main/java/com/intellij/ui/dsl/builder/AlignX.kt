// Stand-in for the host platform's horizontal alignment of a cell.
package com.intellij.ui.dsl.builder

sealed class AlignX : Align {
  object LEFT : AlignX()
  object RIGHT : AlignX()
  object FILL : AlignX()
  object CENTER : AlignX()
}
