// Stand-in for the remote-development launcher's multi-stage panel: its stages one after the other; past the last
// the delegate is told it is done, back from the first that it was left.
package com.jetbrains.gateway.welcomeScreen

import java.awt.CardLayout
import javax.swing.JPanel

class MultistagePanelContainer<T>(val panels: List<MultistagePanel<T>>, private val context: T, private val delegate: MultistagePanelDelegate<T>) : JPanel(CardLayout()) {
  var current = 0
    private set

  init {
    panels.forEachIndexed { i, panel -> add(panel.component, "$i") }
  }

  fun next() {
    if (++current < panels.size) (layout as CardLayout).show(this, "$current") else delegate.onMultistagePanelDone(context)
  }

  fun back() {
    if (--current >= 0) (layout as CardLayout).show(this, "$current") else delegate.onMultistagePanelBack(context)
  }
}
