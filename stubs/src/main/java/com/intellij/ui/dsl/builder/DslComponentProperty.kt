// Stand-in for the host platform's client-property keys the layout reads from components.
package com.intellij.ui.dsl.builder

object DslComponentProperty {
  const val VERTICAL_COMPONENT_GAP: String = "dsl.verticalComponentGap"
  const val VISUAL_PADDINGS: String = "dsl.visualPaddings"
}
