/*
 * Fills BaseDiagramExporter's hooks with DOT syntax. The header opens a digraph and sets polyline
 * edges. Each node becomes one statement whose shape and label depend on its container kind, and
 * each edge one statement with both arrow shapes, a style, a colour and labels. Positions are
 * added only when requestedFormat is the with-positions format, which each hook reads anew. Text
 * goes through escapeDot, and record labels also through escapeRecord, so quotes, backslashes,
 * newlines and record syntax keep the output valid.
 */
package com.intellij.uml.export

import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramElementManager
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramRelationshipInfo
import com.intellij.diagram.components.DiagramNodeContainer
import com.intellij.diagram.util.DiagramExportService
import com.intellij.openapi.graph.geom.YPoint
import com.intellij.openapi.graph.view.Arrow
import com.intellij.openapi.graph.view.EdgeLabel
import com.intellij.openapi.graph.view.LineType
import com.intellij.ui.ColorUtil
import com.intellij.ui.SimpleColoredComponent
import com.intellij.uml.core.renderers.UmlNoteContainer
import java.io.ByteArrayInputStream
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/** Writes a diagram in the DOT language; GRAPHVIZ_DOT_WITH_POSITIONS also pins each node and bend where it stands. */
internal object GraphvizExporter : BaseDiagramExporter(DiagramExportService.OutputFormat.GRAPHVIZ_DOT) {
  /**
   * A getter, so it follows the requestedFormat of the render under way instead of a value fixed
   * when the object was made.
   */
  private val withPositions get() = requestedFormat == DiagramExportService.OutputFormat.GRAPHVIZ_DOT_WITH_POSITIONS

  /**
   * Backslashes are escaped first, so the backslashes added for quotes and newlines are not
   * doubled. Example: a"b becomes a\"b.
   */
  private fun String.escapeDot() = replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")

  /**
   * Record labels read braces, bars and angle brackets as field syntax, so each gets a backslash.
   * Example: List<String> becomes List\<String\>.
   */
  private fun String.escapeRecord() = escapeDot().replace(Regex("[{}|<>]")) { "\\" + it.value }

  override fun Appendable.appendGraphHeader(): Appendable = append("digraph \"diagram\" {\n").appendEdgePaintingMode()

  override fun Appendable.appendGraphFooter(): Appendable = append("}\n")

  override fun Appendable.appendNodeLayout(node: DiagramNode<*>): Appendable {
    // The node must be on the builder's graph, or the !! throws.
    val realizer = builder.graph.getRealizer(builder.getNode(node)!!)
    // The realizer's x and y are its top-left corner, so half the size is added to reach the
    // centre, and y is negated because DOT's y axis points up. Example: x 10, width 100, y 20,
    // height 40 give pos="60,-40!".
    return append(" pos=\"").appendYPoint(YPoint(realizer.x + realizer.width / 2, -(realizer.y + realizer.height / 2)), "!").append("\"")
  }

  override fun Appendable.appendNodeFromRenderedContainer(node: DiagramNode<*>, appendContainer: Appendable.() -> Appendable): Appendable {
    // Each node is one statement of the form n0 [ ... ];.
    append("  ").appendNodeId(node).append(" [")
    appendContainer()
    if (withPositions) appendNodeLayout(node)
    return append("];\n")
  }

  override fun Appendable.appendNoteLikeContainer(node: DiagramNode<*>, noteContainer: UmlNoteContainer): Appendable =
    append("shape=\"note\" label=\"").append(noteContainer.noteNode.noteText.removeHtmlTags().escapeDot()).append("\"")

  override fun Appendable.appendLabelWithIconLikeContainer(node: DiagramNode<*>, labelWithIconContainer: SimpleColoredComponent): Appendable =
    append("shape=\"box\" label=\"").append(labelWithIconContainer.toString().escapeDot()).append("\"")

  override fun Appendable.appendUmlLikeContainer(node: DiagramNode<*>, umlNodeContainer: DiagramNodeContainer): Appendable {
    @Suppress("UNCHECKED_CAST")
    val elementManager = builder.provider.elementManager as DiagramElementManager<Any>
    // Each item ends in \l, which in DOT ends a left-aligned line.
    val items = DiagramElementManager.getNodeItemsAccordingToCurrentContentSettings(node, builder)
      .joinToString("") { buildString { appendUmlNodeItem(elementManager, node.identifyingElement, it) }.escapeRecord() + "\\l" }
    // The braces stack the title and the items vertically, and the bar separates the title field
    // from the item field.
    return append("shape=\"record\" label=\"{").append((node.presentableTitle ?: "").escapeRecord()).append("|").append(items).append("}\"")
  }

  override fun Appendable.appendEdgeLayout(edge: DiagramEdge<*>): Appendable {
    val realizer = builder.graph.getRealizer(builder.getEdge(edge))
    append(" pos=\"")
    (0 until realizer.pointCount()).forEach { i -> if (i > 0) append(" "); appendYPoint(realizer.getPoint(i).let { YPoint(it.x, -it.y) }, "") }
    return append("\"")
  }

  override fun Appendable.appendEdge(edge: DiagramEdge<*>): Appendable {
    val realizer = builder.graph.getRealizer(builder.getEdge(edge))
    // dir="both" makes DOT draw the tail arrow too, so the shape at the source end appears.
    append("  ").appendNodeId(edge.source).append(" -> ").appendNodeId(edge.target).append(" [dir=\"both\" ")
    appendEdgeArrowType(realizer.sourceArrow, HLevel.SOURCE).append(" ").appendEdgeArrowType(realizer.targetArrow, HLevel.TARGET)
    append(" ").appendEdgeLineStyle(edge).append(" ").appendEdgeLineColor(edge).appendEdgeLabels(edge)
    // An edge with no points gets no pos attribute.
    if (withPositions && realizer.pointCount() > 0) appendEdgeLayout(edge)
    return append("];\n")
  }

  /**
   * Edges are drawn as straight segments through their points instead of curves.
   */
  override fun Appendable.appendEdgePaintingMode(): Appendable = append("  splines=\"polyline\";\n")

  override fun Appendable.appendEdgeLineColor(edge: DiagramEdge<*>): Appendable =
    append("color=\"").append(ColorUtil.toHtmlColor(resolveEdgeColor(edge))).append("\"")

  override fun Appendable.appendEdgeLineStyle(edge: DiagramEdge<*>): Appendable =
    append("style=\"").append(when (builder.graph.getRealizer(builder.getEdge(edge)).lineType.lineStyle) {
      LineType.DASHED_STYLE, LineType.DASHED_DOTTED_STYLE -> "dashed"
      LineType.DOTTED_STYLE -> "dotted"
      else -> "solid"
    }).append("\"")

  override fun Appendable.appendEdgeLabel(label: DiagramRelationshipInfo.Label?, graphLabel: EdgeLabel?, edge: DiagramEdge<*>,
                                          labelInd: Int, vLevel: VLevel, hLevel: HLevel): Appendable {
    // DOT has one label at each end and one in the middle: the upper label wins over the bottom one.
    val text = label?.text?.removeHtmlTags()?.takeIf { it.isNotBlank() } ?: return this
    val relationship = edge.relationship
    // Example: upper source "1" and bottom source "*" write only taillabel="1"; if the upper label
    // is blank, "*" is written instead.
    if (vLevel == VLevel.BOTTOM && when (hLevel) {
        HLevel.SOURCE -> relationship.upperSourceLabel
        HLevel.CENTER -> relationship.upperCenterLabel
        HLevel.TARGET -> relationship.upperTargetLabel
      }?.text?.isNotBlank() == true) return this
    // The source end maps to taillabel, the target end to headlabel and the centre to label.
    val attribute = when (hLevel) { HLevel.SOURCE -> "taillabel"; HLevel.CENTER -> "label"; HLevel.TARGET -> "headlabel" }
    return append(" ").append(attribute).append("=\"").append(text.escapeDot()).append("\"")
  }

  override fun Appendable.appendEdgeArrowType(arrow: Arrow, hLevel: HLevel): Appendable {
    val shape = when (arrow.type) {
      Arrow.NONE_TYPE -> "none"
      Arrow.WHITE_DELTA_TYPE -> "empty"
      Arrow.DIAMOND_TYPE -> "diamond"
      Arrow.WHITE_DIAMOND_TYPE -> "odiamond"
      Arrow.CIRCLE_TYPE -> "dot"
      Arrow.TRANSPARENT_CIRCLE_TYPE, Arrow.CROWS_FOOT_OPTIONAL_TYPE -> "odot"
      Arrow.DASH_TYPE, Arrow.SKEWED_DASH_TYPE, Arrow.T_SHAPE_TYPE, Arrow.CROWS_FOOT_ONE_TYPE -> "tee"
      Arrow.CROWS_FOOT_MANY_TYPE, Arrow.CROWS_FOOT_MANY_MANDATORY_TYPE -> "crow"
      Arrow.CROWS_FOOT_MANY_OPTIONAL_TYPE -> "ocrow"
      // Custom arrows are matched by name; any other custom or unlisted type is written as a
      // normal arrow.
      Arrow.CUSTOM_TYPE -> if (arrow.customName == "MyWhiteArrow") "empty" else if (arrow.customName == "AngleArrow") "vee" else "normal"
      else -> "normal"
    }
    // Shapes for the source end go in arrowtail, and every other level goes in arrowhead.
    return append(if (hLevel == HLevel.SOURCE) "arrowtail" else "arrowhead").append("=\"").append(shape).append("\"")
  }

  /**
   * Written as x,y with extraAttributes directly after; node positions pass "!" here, edge points
   * pass nothing.
   */
  override fun Appendable.appendYPoint(point: YPoint, extraAttributes: String): Appendable =
    append("${point.x},${point.y}").append(extraAttributes)

  /** An online Graphviz editor with the text in its address. */
  override fun generateUrl(renderedGraph: ByteArrayInputStream): String =
    "https://dreampuf.github.io/GraphvizOnline/#" +
    URLEncoder.encode(String(renderedGraph.readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8).replace("+", "%20")
}
