package com.jetbrains.thinclient.lux.swing

import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.lux.adapter.LuxFrontendPanelAdapter
import java.awt.Graphics
import javax.swing.JPanel

/** The Swing panel a remote (Lux) panel of the backend is shown in; its adapter draws it. */
open class LuxFrontendPanel(val luxId: String) : JPanel(null) {
  /**
   * Set only by bind, so other code can read it but not replace it.
   */
  internal var adapter: LuxFrontendPanelAdapter? = null
    private set

  /** Shows the backend panel [model] here for [lifetime]. */
  fun bind(lifetime: Lifetime, model: LxPanel) {
    // The adapter lasts only as long as lifetime, whose end sets this field back to null.
    adapter = LuxFrontendPanelAdapter(lifetime, this, model)
    lifetime.onTermination { adapter = null }
  }

  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    // While unbound, only the plain panel is painted.
    adapter?.paintComponent(g)
  }

  /** Told of each value the panel sends to the backend or receives from it, by name. */
  interface LuxComponentSignalListener {
    fun signalSent(name: String, value: Any?)
    fun signalReceived(name: String, value: Any?)
  }
}
