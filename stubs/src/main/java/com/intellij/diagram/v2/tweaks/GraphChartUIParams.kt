// Stand-in for the host's look of a graph chart: its colour scheme and the border colour of each node.
package com.intellij.diagram.v2.tweaks

import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.openapi.editor.colors.EditorColorsScheme
import java.awt.Color

interface GraphChartUIParams<N, E> {
  val colorScheme: EditorColorsScheme
  fun getNodeBorderColor(chart: GraphChartHandle<N, E>, node: N, isSelected: Boolean): Color
}
