// Stand-in for the host platform's scale of the screen a component is drawn on.
package com.intellij.ui.scale

class ScaleContext private constructor(val scale: Double) {
  companion object {
    @JvmStatic fun create(): ScaleContext = ScaleContext(System.getProperty("ide.ui.scale")?.toDoubleOrNull() ?: 1.0)
  }
}
