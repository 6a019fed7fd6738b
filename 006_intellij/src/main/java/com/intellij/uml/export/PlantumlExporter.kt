/*
 * Turns a diagram into PlantUML text through the same hooks as the other exporters, but with no
 * coordinates: the hooks for node layout, edge layout and points throw. Each node is written by
 * the container hook that matches its rendering, as a class-like block, a note or a rectangle,
 * under the id that appendNodeId gives it. Each edge becomes one relation line between those ids,
 * and generateUrl hex-encodes the finished text into a server address.
 */
package com.intellij.uml.export

import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramElementManager
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramRelationshipInfo
import com.intellij.diagram.components.DiagramNodeContainer
import com.intellij.diagram.util.DiagramExportService
import com.intellij.openapi.graph.GraphLayoutOrientation
import com.intellij.openapi.graph.geom.YPoint
import com.intellij.openapi.graph.view.Arrow
import com.intellij.openapi.graph.view.EdgeLabel
import com.intellij.openapi.graph.view.LineType
import com.intellij.ui.ColorUtil
import com.intellij.ui.SimpleColoredComponent
import com.intellij.uml.core.renderers.UmlNoteContainer
import java.io.ByteArrayInputStream

/** Writes a diagram as PlantUML: classes with their members, notes, labelled rectangles and the relations between them. */
internal object PlantumlExporter : BaseDiagramExporter(DiagramExportService.OutputFormat.PLANTUML) {
  /**
   * Quotes become apostrophes and each line break becomes the two characters \n, so a value stays
   * inside one quoted string on one line: "a" followed by a newline and b becomes 'a'\nb.
   */
  private fun String.escapePlantuml() = replace("\"", "'").replace("\n", "\\n")

  override fun Appendable.appendGraphHeader(): Appendable {
    append("@startuml\n")
    // Only the left-to-right orientation is passed on; every other orientation falls back to
    // PlantUML's default.
    if (builder.presentationModel.settings.currentLayoutOrientation == GraphLayoutOrientation.LEFT_TO_RIGHT) append("left to right direction\n")
    return this
  }

  override fun Appendable.appendGraphFooter(): Appendable = append("@enduml\n")

  override fun Appendable.appendNodeLayout(node: DiagramNode<*>): Appendable = throw UnsupportedOperationException()

  /**
   * The container hooks write complete declaration lines, so nothing wraps their output.
   */
  override fun Appendable.appendNodeFromRenderedContainer(node: DiagramNode<*>, appendContainer: Appendable.() -> Appendable): Appendable =
    appendContainer()

  override fun Appendable.appendNoteLikeContainer(node: DiagramNode<*>, noteContainer: UmlNoteContainer): Appendable =
    append("note \"").append(noteContainer.noteNode.noteText.removeHtmlTags().escapePlantuml()).append("\" as ").appendNodeId(node).append('\n')

  override fun Appendable.appendLabelWithIconLikeContainer(node: DiagramNode<*>, labelWithIconContainer: SimpleColoredComponent): Appendable =
    append("rectangle \"").append(labelWithIconContainer.toString().escapePlantuml()).append("\" as ").appendNodeId(node).append('\n')

  override fun Appendable.appendUmlLikeContainer(node: DiagramNode<*>, umlNodeContainer: DiagramNodeContainer): Appendable {
    @Suppress("UNCHECKED_CAST")
    val elementManager = builder.provider.elementManager as DiagramElementManager<Any>
    // The kind is the first of interface, enum and abstract found in the icon text, ignoring case.
    // Text holding Abstract gives abstract class, while text with none of them, or no icon text at
    // all, gives class.
    val kind = node.iconAsText?.let { text -> listOf("interface", "enum", "abstract").firstOrNull { text.contains(it, ignoreCase = true) } }
    append(if (kind == "abstract") "abstract class" else kind ?: "class").append(" \"")
      .append((node.presentableTitle ?: "").escapePlantuml()).append("\" as ").appendNodeId(node).append(" {\n")
    // Writes one indented line for each item the current content settings show, inside the braces.
    DiagramElementManager.getNodeItemsAccordingToCurrentContentSettings(node, builder).forEach {
      append("  ").appendUmlNodeItem(elementManager, node.identifyingElement, it).append('\n')
    }
    return append("}\n")
  }

  override fun Appendable.appendEdgeLayout(edge: DiagramEdge<*>): Appendable = throw UnsupportedOperationException()

  override fun Appendable.appendEdge(edge: DiagramEdge<*>): Appendable {
    val realizer = builder.graph.getRealizer(builder.getEdge(edge))
    val center = listOfNotNull(edge.relationship.upperCenterLabel, edge.relationship.bottomCenterLabel)
      .map { it.text.removeHtmlTags() }.filter { it.isNotBlank() }.joinToString(" ")
    // Arrow heads sit on either side of the line: with no source arrow, a solid line and a
    // WHITE_DELTA target, nodes with ids A and B give A --|> B.
    appendNodeId(edge.source).append(" ").appendEdgeArrowType(realizer.sourceArrow, HLevel.SOURCE)
    append(if (realizer.lineType.lineStyle == LineType.LINE_STYLE) "--" else "..")
    appendEdgeArrowType(realizer.targetArrow, HLevel.TARGET).append(" ").appendNodeId(edge.target)
    // The colour follows the target with its hash removed, as in #line:808080.
    append(" ").appendEdgeLineColor(edge)
    // The joined centre labels become the relation label after a colon, and only when one of them
    // is non-blank.
    if (center.isNotEmpty()) append(" : ").append(center.escapePlantuml())
    return append('\n')
  }

  override fun Appendable.appendEdgePaintingMode(): Appendable = append("skinparam linetype polyline\n")

  override fun Appendable.appendEdgeLineColor(edge: DiagramEdge<*>): Appendable =
    append("#line:").append(ColorUtil.toHtmlColor(resolveEdgeColor(edge)).removePrefix("#"))

  override fun Appendable.appendEdgeLineStyle(edge: DiagramEdge<*>): Appendable =
    append(if (builder.graph.getRealizer(builder.getEdge(edge)).lineType.lineStyle == LineType.LINE_STYLE) "--" else "..")

  /**
   * A blank or missing label writes nothing; any other label is written in quotes.
   */
  override fun Appendable.appendEdgeLabel(label: DiagramRelationshipInfo.Label?, graphLabel: EdgeLabel?, edge: DiagramEdge<*>,
                                          labelInd: Int, vLevel: VLevel, hLevel: HLevel): Appendable =
    if (label == null || label.text.isBlank()) this else append("\"").append(label.text.removeHtmlTags().escapePlantuml()).append("\"")

  override fun Appendable.appendEdgeArrowType(arrow: Arrow, hLevel: HLevel): Appendable {
    val source = hLevel == HLevel.SOURCE
    return append(when (arrow.type) {
      Arrow.NONE_TYPE -> ""
      // White deltas, and custom arrows named MyWhiteArrow, become <| or |> depending on the side.
      // DELTA, other custom arrows and unlisted types become < or >, and diamonds and circles use
      // the same symbol on both sides.
      Arrow.WHITE_DELTA_TYPE -> if (source) "<|" else "|>"
      Arrow.DIAMOND_TYPE -> "*"
      Arrow.WHITE_DIAMOND_TYPE -> "o"
      Arrow.CIRCLE_TYPE, Arrow.TRANSPARENT_CIRCLE_TYPE -> "0"
      Arrow.CUSTOM_TYPE -> if (arrow.customName == "MyWhiteArrow") (if (source) "<|" else "|>") else if (source) "<" else ">"
      else -> if (source) "<" else ">"
    })
  }

  override fun Appendable.appendYPoint(point: YPoint, extraAttributes: String): Appendable = throw UnsupportedOperationException()

  /** The PlantUML server's page of the text, the text hex-encoded in the address. */
  override fun generateUrl(renderedGraph: ByteArrayInputStream): String =
    "https://www.plantuml.com/plantuml/uml/~h" + renderedGraph.readAllBytes().joinToString("") { "%02x".format(it) }
}
