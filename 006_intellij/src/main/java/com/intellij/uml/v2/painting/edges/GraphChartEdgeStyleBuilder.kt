/*
 * Collects edge-style values in mutable fields, which the setters change and `build` freezes into
 * an immutable `EdgeStyle` value. A builder can start from the defaults or from an existing style,
 * then be reused: every `build` takes a fresh snapshot of the current values.
 */
package com.intellij.uml.v2.painting.edges

import com.intellij.diagram.DiagramColors
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeArrow
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeArrowType
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeLineType
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeStyle
import com.intellij.openapi.editor.colors.ColorKey

/** Builds an edge style; a new one starts as the default: a solid 1-pixel line of the default edge colour, a delta at the target. */
class GraphChartEdgeStyleBuilder() : EdgeStyle.Builder {
  /**
   * Being a data class, two built styles with the same five values compare equal and share a hash
   * code.
   */
  private data class Style(override val lineColorKey: ColorKey?, override val lineWidth: Int, override val lineType: EdgeLineType,
                           override val sourceArrow: EdgeArrow?, override val targetArrow: EdgeArrow?) : EdgeStyle

  private var lineColorKey: ColorKey? = DiagramColors.DEFAULT_EDGE
  private var lineWidth = 1
  private var lineType = EdgeLineType.SOLID
  private var sourceArrow: EdgeArrow? = null
  /**
   * Only the target end gets an arrow by default; the source end has none until `setSourceArrow`
   * is called.
   */
  private var targetArrow: EdgeArrow? = EdgeArrow(EdgeArrowType.DELTA)

  /** Starts from [base]'s values. */
  constructor(base: EdgeStyle) : this() {
    // Takes each of the five values from `base`; the arrow objects are shared with `base` by
    // reference rather than copied.
    lineColorKey = base.lineColorKey
    lineWidth = base.lineWidth
    lineType = base.lineType
    sourceArrow = base.sourceArrow
    targetArrow = base.targetArrow
  }

  /**
   * Each setter returns the builder itself through `also`, so calls chain, as in
   * `setLineWidth(2).setLineType(...).build()`.
   */
  override fun setLineColorKey(key: ColorKey?) = also { lineColorKey = key }
  override fun setLineWidth(width: Int) = also { lineWidth = width }
  override fun setLineType(type: EdgeLineType) = also { lineType = type }
  override fun setSourceArrow(arrow: EdgeArrow?) = also { sourceArrow = arrow }
  override fun setTargetArrow(arrow: EdgeArrow?) = also { targetArrow = arrow }
  /**
   * Later setter calls on this builder do not change a style already built, because `Style` holds
   * its own `val` copies of the fields.
   */
  override fun build(): EdgeStyle = Style(lineColorKey, lineWidth, lineType, sourceArrow, targetArrow)
}
