/*
 * Builds edge styles from Kotlin blocks. A mutable holder starts from a base style's values, the
 * block overwrites any of them, and the holder then passes all five values to a fresh style
 * builder.
 */
package com.intellij.uml.v2.dsl

import com.intellij.diagram.v2.dsl.GraphChartEdgeStyleKtBuilderFactory
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeArrow
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeLineType
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeStyle
import com.intellij.openapi.editor.colors.ColorKey
import com.intellij.uml.v2.painting.edges.GraphChartEdgeStyleBuilder

/** Edge styles set up in Kotlin: the block sets the values of a style builder. */
class GraphChartEdgeStyleKtBuilderFactoryImpl : GraphChartEdgeStyleKtBuilderFactory {
  /**
   * Every value is copied from the base when the holder is made, so a value the block leaves alone
   * comes through unchanged; for example, setting only lineWidth keeps the base's colour key, line
   * type and arrows.
   */
  private class KtBuilder(base: EdgeStyle) : GraphChartEdgeStyleKtBuilderFactory.EdgeStyleKtBuilder {
    override var lineColorKey: ColorKey? = base.lineColorKey
    override var lineWidth: Int = base.lineWidth
    override var lineType: EdgeLineType = base.lineType
    override var sourceArrow: EdgeArrow? = base.sourceArrow
    override var targetArrow: EdgeArrow? = base.targetArrow

    fun build(): EdgeStyle = GraphChartEdgeStyleBuilder().setLineColorKey(lineColorKey).setLineWidth(lineWidth).setLineType(lineType)
      .setSourceArrow(sourceArrow).setTargetArrow(targetArrow).build()
  }

  /**
   * The base here is whatever a style builder with nothing set produces, so values the block does
   * not set take the builder's defaults.
   */
  override fun edgeStyle(init: GraphChartEdgeStyleKtBuilderFactory.EdgeStyleKtBuilder.() -> Unit): EdgeStyle =
    copy(GraphChartEdgeStyleBuilder().build(), init)

  override fun copy(base: EdgeStyle, init: GraphChartEdgeStyleKtBuilderFactory.EdgeStyleKtBuilder.() -> Unit): EdgeStyle =
    KtBuilder(base).apply(init).build()
}
