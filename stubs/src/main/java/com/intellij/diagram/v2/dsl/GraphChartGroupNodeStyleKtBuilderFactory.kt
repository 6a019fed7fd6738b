// Stand-in for the host's Kotlin builder of group styles: groupNodeStyle { openGroupIcon = ...; fillColor = ... }.
package com.intellij.diagram.v2.dsl

import com.intellij.diagram.v2.painting.GraphChartGroupNodePainter.GroupNodeStyle
import java.awt.Color
import javax.swing.Icon

class GraphChartGroupNodeStyleKtBuilderFactory private constructor() {
  class GroupNodeStyleKtBuilder {
    var openGroupIcon: Icon? = null
    var closedGroupIcon: Icon? = null
    var fillColor: Color? = null
  }

  fun groupNodeStyle(init: GroupNodeStyleKtBuilder.() -> Unit): GroupNodeStyle =
    GroupNodeStyleKtBuilder().apply(init).let { GroupNodeStyle(it.openGroupIcon, it.closedGroupIcon, it.fillColor) }

  companion object {
    private val instance = GraphChartGroupNodeStyleKtBuilderFactory()
    @JvmStatic fun getInstance(): GraphChartGroupNodeStyleKtBuilderFactory = instance
  }
}
