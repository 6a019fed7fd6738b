// Stand-in for the JavaScript debugger core's object presentation by chosen properties: "Point {x: 1, y: 2}".
package org.jetbrains.debugger

import com.intellij.xdebugger.frame.presentation.XValuePresentation
import org.jetbrains.debugger.values.ObjectValue

class CustomPropertiesValuePresentation(private val objectValue: ObjectValue, private val properties: List<Variable>) : XValuePresentation() {
  override fun renderValue(renderer: XValueTextRenderer) {
    renderer.renderValue("${objectValue.className ?: "Object"} {" + properties.joinToString(", ") { "${it.name}: ${it.value?.valueString}" } + "}")
  }
}
