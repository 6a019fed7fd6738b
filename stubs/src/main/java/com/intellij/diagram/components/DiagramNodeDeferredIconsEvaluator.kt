// Stand-in for the host's evaluator of node icons that take time: an icon is ready at once here.
package com.intellij.diagram.components

import javax.swing.Icon

class DiagramNodeDeferredIconsEvaluator private constructor() {
  /** The icon if it is ready (it is), else null and [onReady] is called with it later. */
  fun registerEvaluationOrGetReadyIcon(icon: Icon, onReady: (Icon) -> Unit): Icon? = icon

  companion object {
    private val instance = DiagramNodeDeferredIconsEvaluator()
    @JvmStatic fun getInstance(): DiagramNodeDeferredIconsEvaluator = instance
  }
}
