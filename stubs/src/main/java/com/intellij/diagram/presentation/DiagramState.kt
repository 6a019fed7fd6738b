// Stand-in for the host's saved state of a diagram: the provider that draws it.
package com.intellij.diagram.presentation

import com.intellij.diagram.DiagramProvider

class DiagramState(val providerID: String) {
  companion object {
    /** The state of a diagram of [provider] with nothing saved yet. */
    @JvmStatic fun empty(provider: DiagramProvider<*>): DiagramState = DiagramState(provider.getID())
  }
}
