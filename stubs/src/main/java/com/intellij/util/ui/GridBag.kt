// Stand-in for the host platform's grid-bag constraints builder: cells placed row by row, each column with its default
// anchor, fill, weights and insets unless a cell says otherwise.
package com.intellij.util.ui

import java.awt.GridBagConstraints
import java.awt.Insets

class GridBag : GridBagConstraints() {
  private var defaultAnchor = CENTER
  private var defaultFill = NONE
  private var defaultWeightX = 0.0
  private val columnWeightX = HashMap<Int, Double>()
  private var defaultWeightY = 0.0
  private var defaultInsets = Insets(0, 0, 0, 0)

  init {
    gridx = -1
    gridy = 0
  }

  fun setDefaultAnchor(anchor: Int) = apply { defaultAnchor = anchor }
  fun setDefaultFill(fill: Int) = apply { defaultFill = fill }
  fun setDefaultWeightX(weight: Double) = apply { defaultWeightX = weight }
  fun setDefaultWeightX(column: Int, weight: Double) = apply { columnWeightX[column] = weight }
  fun setDefaultWeightY(weight: Double) = apply { defaultWeightY = weight }
  fun setDefaultPaddingX(padding: Int) = apply { ipadx = padding }
  fun setDefaultInsets(insets: Insets) = apply { defaultInsets = insets }

  fun nextLine() = apply { gridy++; gridx = -1 }

  fun next() = apply {
    gridx += gridwidth.coerceAtLeast(1).takeIf { gridx >= 0 } ?: 1
    gridwidth = 1
    anchor = defaultAnchor
    fill = defaultFill
    weightx = columnWeightX[gridx] ?: defaultWeightX
    weighty = defaultWeightY
    insets = defaultInsets
  }

  fun insets(top: Int, left: Int, bottom: Int, right: Int) = apply { insets = JBUI.insets(top, left, bottom, right) }
  fun insets(insets: Insets) = apply { this.insets = insets }
  fun insetTop(top: Int) = apply { insets = Insets(JBUI.scale(top), insets.left, insets.bottom, insets.right) }
  fun insetBottom(bottom: Int) = apply { insets = Insets(insets.top, insets.left, JBUI.scale(bottom), insets.right) }
  fun fillCellNone() = apply { fill = NONE }
  fun weightx(weight: Double) = apply { weightx = weight }
  fun weighty(weight: Double) = apply { weighty = weight }
  fun coverLine(cells: Int) = apply { gridwidth = cells }
}
