/*
 * Turns a diagram into mxGraph XML by filling in the exporter hooks. The header and footer wrap
 * everything in a root that holds cell 0 and layer cell 1. Each node becomes a vertex cell, with
 * its value and style written by the container hook that matches its rendering. Each edge becomes
 * an edge cell that names its end nodes by id. Positions, sizes and bends are copied from the
 * graph realizers, so the output keeps the on-screen layout, and generateUrl packs the finished
 * text into an editor address.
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
import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Base64
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream

/** Writes a diagram as an mxGraph model: a cell for each node with its box, and a cell for each edge with its bends. */
internal object MxgraphExporter : BaseDiagramExporter(DiagramExportService.OutputFormat.MX_GRAPH) {
  /**
   * Every cell written later names parent 1, so this layer cell must come before any node or edge.
   */
  override fun Appendable.appendGraphHeader(): Appendable =
    append("<mxGraphModel>\n  <root>\n    <mxCell id=\"0\"/>\n    <mxCell id=\"1\" parent=\"0\"/>\n")

  override fun Appendable.appendGraphFooter(): Appendable = append("  </root>\n</mxGraphModel>\n")

  override fun Appendable.appendNodeLayout(node: DiagramNode<*>): Appendable {
    // The !! throws when the builder has no graph node for this diagram node.
    val realizer = builder.graph.getRealizer(builder.getNode(node)!!)
    return append("<mxGeometry x=\"${realizer.x}\" y=\"${realizer.y}\" width=\"${realizer.width}\" height=\"${realizer.height}\" as=\"geometry\"/>")
  }

  override fun Appendable.appendNodeFromRenderedContainer(node: DiagramNode<*>, appendContainer: Appendable.() -> Appendable): Appendable {
    // The tag is left open so that appendContainer can add its value and style attributes before
    // the closing bracket and the geometry child.
    append("    <mxCell id=\"").appendNodeId(node).append("\" vertex=\"1\" parent=\"1\" ")
    appendContainer()
    return append(">").appendNodeLayout(node).append("</mxCell>\n")
  }

  override fun Appendable.appendNoteLikeContainer(node: DiagramNode<*>, noteContainer: UmlNoteContainer): Appendable =
    append("value=\"").append(noteContainer.noteNode.noteText.removeHtmlTags().escapeXmlEntities()).append("\" style=\"shape=note;whiteSpace=wrap;\"")

  override fun Appendable.appendLabelWithIconLikeContainer(node: DiagramNode<*>, labelWithIconContainer: SimpleColoredComponent): Appendable =
    append("value=\"").append(labelWithIconContainer.toString().escapeXmlEntities()).append("\" style=\"rounded=1;whiteSpace=wrap;\"")

  override fun Appendable.appendUmlLikeContainer(node: DiagramNode<*>, umlNodeContainer: DiagramNodeContainer): Appendable {
    @Suppress("UNCHECKED_CAST")
    val elementManager = builder.provider.elementManager as DiagramElementManager<Any>
    // Each item is escaped here, and the whole value, tags included, is escaped again below. After
    // the attribute is read, the markup is live HTML while the item text stays escaped once.
    val items = DiagramElementManager.getNodeItemsAccordingToCurrentContentSettings(node, builder)
      .joinToString("<br>") { buildString { appendUmlNodeItem(elementManager, node.identifyingElement, it) }.escapeXmlEntities() }
    val value = "<b>${(node.presentableTitle ?: "").escapeXmlEntities()}</b><hr>$items"
    return append("value=\"").append(value.escapeXmlEntities()).append("\" style=\"html=1;align=left;verticalAlign=top;whiteSpace=wrap;\"")
  }

  override fun Appendable.appendEdgeLayout(edge: DiagramEdge<*>): Appendable {
    val realizer = builder.graph.getRealizer(builder.getEdge(edge))
    // The geometry is relative and holds one mxPoint per realizer bend; an edge with no bends
    // writes an empty Array.
    append("<mxGeometry relative=\"1\" as=\"geometry\"><Array as=\"points\">")
    (0 until realizer.pointCount()).forEach { appendYPoint(realizer.getPoint(it), "") }
    return append("</Array></mxGeometry>")
  }

  override fun Appendable.appendEdge(edge: DiagramEdge<*>): Appendable {
    val realizer = builder.graph.getRealizer(builder.getEdge(edge))
    // Both centre labels are stripped of HTML, blank ones are dropped and the rest are joined by a
    // space: an upper label "uses" with an empty bottom one gives the value uses.
    val label = listOfNotNull(edge.relationship.upperCenterLabel, edge.relationship.bottomCenterLabel)
      .map { it.text.removeHtmlTags() }.filter { it.isNotBlank() }.joinToString(" ")
    // The style is built from the source arrow as start, the target arrow as end, the dash setting
    // and the stroke colour, each ending in its own semicolon.
    append("    <mxCell id=\"").appendEdgeId(edge).append("\" value=\"").append(label.escapeXmlEntities()).append("\" edge=\"1\" parent=\"1\" source=\"")
      .appendNodeId(edge.source).append("\" target=\"").appendNodeId(edge.target).append("\" style=\"")
      .appendEdgeArrowType(realizer.sourceArrow, HLevel.SOURCE).appendEdgeArrowType(realizer.targetArrow, HLevel.TARGET)
      .appendEdgeLineStyle(edge).appendEdgeLineColor(edge).append("\">")
    return appendEdgeLayout(edge).append("</mxCell>\n")
  }

  override fun Appendable.appendEdgePaintingMode(): Appendable = append("edgeStyle=none;")

  /**
   * The resolved colour is written as an HTML hex string, such as strokeColor=#808080;.
   */
  override fun Appendable.appendEdgeLineColor(edge: DiagramEdge<*>): Appendable =
    append("strokeColor=").append(ColorUtil.toHtmlColor(resolveEdgeColor(edge))).append(";")

  override fun Appendable.appendEdgeLineStyle(edge: DiagramEdge<*>): Appendable =
    append(when (builder.graph.getRealizer(builder.getEdge(edge)).lineType.lineStyle) {
      // A solid line needs no style key; a dotted line gets a one-on, two-off dash pattern and any
      // other style a plain dash.
      LineType.LINE_STYLE -> ""
      LineType.DOTTED_STYLE -> "dashed=1;dashPattern=1 2;"
      else -> "dashed=1;"
    })

  /**
   * This format writes edge text only as the cell value in appendEdge, and this hook throws.
   */
  override fun Appendable.appendEdgeLabel(label: DiagramRelationshipInfo.Label?, graphLabel: EdgeLabel?, edge: DiagramEdge<*>,
                                          labelInd: Int, vLevel: VLevel, hLevel: HLevel): Appendable = throw UnsupportedOperationException()

  override fun Appendable.appendEdgeArrowType(arrow: Arrow, hLevel: HLevel): Appendable {
    // Each arrow maps to a shape and a fill flag, which is 0 for the white or transparent
    // variants: WHITE_DELTA at the target gives endArrow=block;endFill=0;.
    val (shape, fill) = when (arrow.type) {
      Arrow.NONE_TYPE -> "none" to 1
      Arrow.WHITE_DELTA_TYPE -> "block" to 0
      Arrow.DELTA_TYPE -> "block" to 1
      Arrow.DIAMOND_TYPE -> "diamond" to 1
      Arrow.WHITE_DIAMOND_TYPE -> "diamond" to 0
      Arrow.CIRCLE_TYPE -> "oval" to 1
      Arrow.TRANSPARENT_CIRCLE_TYPE -> "oval" to 0
      // A custom arrow named MyWhiteArrow is drawn as an unfilled block; any other custom arrow is
      // drawn as an open one.
      Arrow.CUSTOM_TYPE -> if (arrow.customName == "MyWhiteArrow") "block" to 0 else "open" to 1
      else -> "classic" to 1
    }
    // Only SOURCE maps to start; TARGET and CENTER both write end.
    val end = if (hLevel == HLevel.SOURCE) "start" else "end"
    return append("${end}Arrow=$shape;${end}Fill=$fill;")
  }

  override fun Appendable.appendYPoint(point: YPoint, extraAttributes: String): Appendable =
    append("<mxPoint x=\"${point.x}\" y=\"${point.y}\"").append(if (extraAttributes.isEmpty()) "" else " $extraAttributes").append("/>")

  /** The online diagram editor with the model, raw-deflated and base64-encoded, in its address. */
  override fun generateUrl(renderedGraph: ByteArrayInputStream): String {
    // With nowrap set to true the deflater writes no zlib header or checksum, and closing it
    // through use flushes the last block before toByteArray. The input stream is read to its end.
    val bytes = ByteArrayOutputStream().also { out ->
      DeflaterOutputStream(out, Deflater(Deflater.BEST_COMPRESSION, true)).use { it.write(renderedGraph.readAllBytes()) }
    }.toByteArray()
    // Base64 text can hold +, / and =, so it is URL-encoded; for example, + becomes %2B.
    return "https://app.diagrams.net/#R" + URLEncoder.encode(Base64.getEncoder().encodeToString(bytes), StandardCharsets.UTF_8)
  }
}
