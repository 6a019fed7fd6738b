/*
 * Turns a diagram builder's nodes and edges into Mermaid text, as a classDiagram for UML diagrams
 * or a flowchart otherwise, depending on diagramType. Each override appends one fragment to an
 * Appendable: the header picks the keyword and direction, node containers become class blocks or
 * round-bracket nodes named through appendNodeId, and edges come out sorted by endpoint titles
 * with arrow heads, a line style and labels. Node ids fall back to node2Index, and linkStyle lines
 * use edge2Index. generateUrl packs the finished text into a Mermaid live editor link, and the
 * layout and coordinate hooks throw UnsupportedOperationException, so they must not be reached for
 * this format.
 */
package com.intellij.uml.export

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramElementManager
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramNoteEdge
import com.intellij.diagram.DiagramRelationshipInfo
import com.intellij.diagram.components.DiagramNodeContainer
import com.intellij.diagram.util.DiagramExportService
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.graph.GraphLayoutOrientation
import com.intellij.openapi.graph.geom.YPoint
import com.intellij.openapi.graph.view.Arrow
import com.intellij.openapi.graph.view.EdgeLabel
import com.intellij.openapi.graph.view.LineType
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.ColorUtil
import com.intellij.ui.SimpleColoredComponent
import com.intellij.uml.core.renderers.UmlNoteContainer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.util.Base64
import java.util.concurrent.CompletableFuture
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream

object MermaidExporter : BaseDiagramExporter(DiagramExportService.OutputFormat.MERMAID) {
  /**
   * Mermaid text needs no post-processing, so the rendered string is returned unchanged in an
   * already completed future.
   */
  override fun formatOutput(builder: DiagramBuilder, result: String): CompletableFuture<String> = CompletableFuture.completedFuture(result)

  override fun Appendable.appendGraphHeader(): Appendable {
    val orientation = builder.presentationModel.getSettings().currentLayoutOrientation
    val orientationStr = when (orientation) {
      GraphLayoutOrientation.TOP_TO_BOTTOM -> "TB"
      GraphLayoutOrientation.LEFT_TO_RIGHT -> "LR"
      GraphLayoutOrientation.RIGHT_TO_LEFT -> "RL"
      GraphLayoutOrientation.BOTTOM_TO_TOP -> "BT"
    }
    // UML puts the direction on its own line after "classDiagram", while a flowchart carries it on
    // the keyword line, e.g. "flowchart LR".
    when (diagramType) {
      DiagramType.UML -> {
        append("classDiagram\n${"direction"} $orientationStr\n")
      }
      DiagramType.FLOWCHART -> append("${"flowchart"} $orientationStr\n")
    }
    return this
  }

  override fun Appendable.appendGraphFooter(): Appendable = this

  override fun Appendable.appendNodeId(node: DiagramNode<*>): Appendable {
    // The title is used as the id only if it is non-empty and every character passes the check for
    // the diagram type; then angle brackets become '~'. In UML "Map<K, V>" becomes "Map~K, V~". In
    // a flowchart the '<' rejects it and the id becomes "node3" when node2Index maps the node to
    // 3, so every node must be indexed or the !! throws.
    val id = node.presentableTitle?.toString()?.takeIf { nodeRawId ->
      when (diagramType) {
        DiagramType.UML -> nodeRawId.isNotEmpty() && nodeRawId.all { it.isLetterOrDigit() || it in ALLOWED_NAME_CHARS }
        DiagramType.FLOWCHART -> nodeRawId.isNotEmpty() && nodeRawId.all { it.isLetterOrDigit() || it == '_' }
      }
    }?.let(::escapeAngleBrackets) ?: "node${node2Index[node]!!}"
    return append(id)
  }

  /**
   * Both brackets map to the same character, so "<" and ">" can no longer be told apart in the
   * output.
   */
  private fun escapeAngleBrackets(s: String) = s.replace('<', '~').replace('>', '~')

  override fun Appendable.appendNodeLayout(node: DiagramNode<*>): Appendable = throw UnsupportedOperationException()

  override fun Appendable.appendNodeFromRenderedContainer(node: DiagramNode<*>, appendContainer: Appendable.() -> Appendable): Appendable {
    appendContainer()
    return this
  }

  /**
   * Note nodes write nothing; appendEdge likewise drops note edges, so notes vanish from the
   * export entirely.
   */
  override fun Appendable.appendNoteLikeContainer(node: DiagramNode<*>, noteContainer: UmlNoteContainer): Appendable = this

  override fun Appendable.appendLabelWithIconLikeContainer(node: DiagramNode<*>,
                                                           labelWithIconContainer: SimpleColoredComponent): Appendable {
    val nodeName = node.presentableTitle?.toString() ?: ""
    // A non-empty icon text gets a trailing space, while null or empty gives "". Icon text "Class"
    // and title "Foo" write "Foo(Class Foo)" plus a newline.
    val elementType = node.iconAsText?.toString().let { if (it.isNullOrEmpty()) it else "$it " } ?: ""

    return (appendNodeId(node)
      .append("(")
      .append(elementType)
      .append(nodeName)
      .append(")\n"))
  }

  override fun Appendable.appendUmlLikeContainer(node: DiagramNode<*>, umlNodeContainer: DiagramNodeContainer): Appendable {
    @Suppress("UNCHECKED_CAST")
    val elementManager = builder.getProvider().getElementManager() as DiagramElementManager<Any>
    val element: Any = node.identifyingElement
    val items = DiagramElementManager.getNodeItemsAccordingToCurrentContentSettings(node, builder).toList()
    val elementType = node.iconAsText?.toString() ?: ""

    // Checks run in order and the first match wins, so icon text containing both "abstract" and
    // "interface" gets the abstract tag.
    val classTag = when {
      elementType.contains("abstract", ignoreCase = true) -> "<<abstract>>"
      elementType.contains("interface", ignoreCase = true) -> "<<Interface>>"
      elementType.contains("enumeration", ignoreCase = true) -> "<<enumeration>>"
      else -> ""
    }

    append("${"class"} ")
    appendNodeId(node)

    // A node with no tag and no items is written as a bare "class Id" line without braces.
    if (classTag.isEmpty() && items.isEmpty()) {
      append('\n')
    }
    else {
      append(" {\n")

      if (classTag.isNotEmpty()) {
        append(classTag).append('\n')
      }
      // Both lambdas write items by side effect and return "" so that joinTo only contributes
      // separators. Because the outer separator ends the last line of each group, groups [a, b]
      // and [c] give "  a\n  b\n  c\n" with no blank line between groups.
      split(items, null)
        .joinTo(this, "\n", postfix = "\n") {
          it.joinTo(this, "\n") {
            append("  ").appendUmlNodeItem(elementManager, element, it)
            ""
          }
          ""
        }

      append("}").append('\n')
    }

    return this
  }

  /**
   * A name containing "(" is treated as a method and written icon, name, type, e.g. "+ getSize()
   * int". Otherwise the type comes before the name, e.g. "+ int size". Missing parts become "",
   * leaving the spaces in place.
   */
  override fun Appendable.appendUmlNodeItem(elementManager: DiagramElementManager<Any>, element: Any?, item: Any?): Appendable {
    val iconText = elementManager.getItemIconAsText(element, item, builder)?.toString() ?: ""
    val itemText = elementManager.getItemName(element, item, builder)?.toString()?.let(::escapeAngleBrackets) ?: ""
    val typeName = elementManager.getItemType(element, item, builder)?.toString()?.let(::escapeAngleBrackets) ?: ""
    return if (itemText.contains("(")) {
      append(iconText).append(" ").append(itemText).append(" ").append(typeName)
    } else {
      append(iconText).append(" ").append(typeName).append(" ").append(itemText)
    }
  }

  override fun Appendable.appendGraphEdges(): Appendable {
    runReadAction {
      // Sorting by source title and then target title, with null titles as "", gives a stable edge
      // order for each export.
      val sortedEdges = builder.getEdgeObjects().sortedWith(compareBy(
        { it.source.presentableTitle?.toString() ?: "" },
        { it.target.presentableTitle?.toString() ?: "" }
      ))
      for (edge in sortedEdges) {
        appendEdge(edge)
      }
    }
    return this
  }

  override fun Appendable.appendEdgeLayout(edge: DiagramEdge<*>): Appendable = throw UnsupportedOperationException()

  override fun Appendable.appendEdge(edge: DiagramEdge<*>): Appendable {
    val graph = builder.getGraph()
    // The edge must already have a graph edge, or the !! throws before the note check below.
    val yEdge = builder.getEdge(edge)!!
    val realizer = graph.getRealizer(yEdge)

    if (edge is DiagramNoteEdge<*>) {
      return this
    }

    val relationship: DiagramRelationshipInfo = edge.getRelationship()
    // The center label is built unquoted. A flowchart embeds it in the line, and UML appends it
    // after a colon.
    val centerLabel = buildString { appendEdgeLabel(relationship.bottomCenterLabel, relationship.upperCenterLabel, false) }

    val source: DiagramNode<*>
    val sourceArrow: Arrow
    val sourceBottomLabel: DiagramRelationshipInfo.Label?
    val sourceUpperLabel: DiagramRelationshipInfo.Label?
    val target: DiagramNode<*>
    val targetArrow: Arrow
    val targetBottomLabel: DiagramRelationshipInfo.Label?
    val targetUpperLabel: DiagramRelationshipInfo.Label?
    if (realizer.targetArrow.type == Arrow.NONE_TYPE) {
      // no arrow at the target end: render the edge reversed
      source = edge.target
      // Example: for an edge A to B with a head only at A, source becomes B and target becomes A.
      // The former source head is then written at the target end, giving "B" then "-->" then "A",
      // and the labels swap ends with their nodes.
      sourceArrow = realizer.targetArrow
      sourceBottomLabel = relationship.bottomTargetLabel
      sourceUpperLabel = relationship.upperTargetLabel
      target = edge.source
      targetArrow = realizer.sourceArrow
      targetBottomLabel = relationship.bottomSourceLabel
      targetUpperLabel = relationship.upperSourceLabel
    }
    else {
      source = edge.source
      sourceArrow = realizer.sourceArrow
      sourceBottomLabel = relationship.bottomSourceLabel
      sourceUpperLabel = relationship.upperSourceLabel
      target = edge.target
      targetArrow = realizer.targetArrow
      targetBottomLabel = relationship.bottomTargetLabel
      targetUpperLabel = relationship.upperTargetLabel
    }

    // A flowchart line with no head at either end gets three dashes ("---"); otherwise two dashes
    // plus the head, e.g. "-->", keep the link the same length.
    val nodePointDistanceChars = if (sourceArrow.type == Arrow.NONE_TYPE && targetArrow.type == Arrow.NONE_TYPE) 3 else 2
    appendNodeId(source)
      .append(" ")
      .appendEdgeLabel(sourceBottomLabel, sourceUpperLabel, true)
      .append(" ")
      .appendEdgeArrowType(sourceArrow, HLevel.SOURCE)

    when (diagramType) {
      DiagramType.UML -> appendUmlEdgeLineStyle(edge)
      DiagramType.FLOWCHART -> appendFlowChartEdgeLineStyle(edge, nodePointDistanceChars, centerLabel.ifBlank { null })
    }

    appendEdgeArrowType(targetArrow, HLevel.TARGET)
      .append(" ")
      .appendEdgeLabel(targetBottomLabel, targetUpperLabel, true)
      .append(" ")
      .appendNodeId(target)
      .append(" ")
      .apply { if (diagramType == DiagramType.UML && centerLabel.isNotBlank()) append(": ").append(centerLabel)  }
      .append('\n')

    return this
  }

  override fun Appendable.appendEdgePaintingMode(): Appendable = throw UnsupportedOperationException()

  override fun Appendable.appendEdgeLineColor(edge: DiagramEdge<*>): Appendable {
    // The color is resolved for this edge and written as an HTML hex string, keyed by the edge's
    // position in edge2Index.
    return append("linkStyle ${edge2Index[edge]} stroke:${ColorUtil.toHtmlColor(resolveEdgeColor(edge))};")
      .append('\n')
  }

  override fun Appendable.appendEdgeLineStyle(edge: DiagramEdge<*>): Appendable = throw UnsupportedOperationException()

  private fun Appendable.appendFlowChartEdgeLineStyle(edge: DiagramEdge<*>, length: Int, centerLabel: String?): Appendable {
    val graphRealizer = builder.getGraph().getRealizer(builder.getEdge(edge))

    val line =
      when (graphRealizer.lineType.lineStyle) {
        // With label "calls" and length 2, a solid line becomes "-- calls --", and the following
        // head makes it "-- calls -->". Without a label it is just the dashes.
        LineType.LINE_STYLE -> if (centerLabel == null) "-".repeat(length) else """-- $centerLabel ${"-".repeat(length)}"""
        // Dashed, dotted and dash-dotted styles all collapse to one dotted form. Any other style
        // throws IllegalStateException through error.
        LineType.DASHED_STYLE,
        LineType.DOTTED_STYLE,
        LineType.DASHED_DOTTED_STYLE -> if (centerLabel == null) "-..-" else """-. $centerLabel .-"""
        else -> error("Unknown line style ${graphRealizer.lineType.lineStyle}")
      }

    return this.append(line)
  }

  private fun Appendable.appendUmlEdgeLineStyle(edge: DiagramEdge<*>): Appendable {
    val graphRealizer = builder.getGraph().getRealizer(builder.getEdge(edge))

    val line =
      when (graphRealizer.lineType.lineStyle) {
        // UML lines are "--" solid or ".." otherwise, and the heads written on each side complete
        // them, e.g. "<|--" or "..>".
        LineType.LINE_STYLE -> "--"
        LineType.DASHED_STYLE,
        LineType.DOTTED_STYLE,
        LineType.DASHED_DOTTED_STYLE -> ".."
        else -> error("Unknown line style ${graphRealizer.lineType.lineStyle}")
      }

    return append(line)
  }

  private fun Appendable.appendEdgeLabel(label1: DiagramRelationshipInfo.Label?, label2: DiagramRelationshipInfo.Label?, doWrapInQuotes: Boolean): Appendable {
    // Newlines are flattened so a label cannot break the single Mermaid line.
    val labelText1 = label1?.text?.replace("\n", " ")
    val labelText2 = label2?.text?.replace("\n", " ")
    val label =
      when {
        // Both texts are joined when non-blank. Otherwise the first is used if non-blank, else the
        // second or "". Bottom "1" and upper "*" give "1 *", which is written as "\"1 *\"" when
        // quoting is requested.
        !labelText1.isNullOrBlank() && !labelText2.isNullOrBlank() -> "$labelText1 $labelText2"
        !labelText1.isNullOrBlank() -> labelText1
        else -> labelText2 ?: ""
      }
    val unboundLabel = StringUtil.removeHtmlTags(label)
    val escapedLabel = unboundLabel.escapeQuotes()
    val renderedLabel =
      when {
        // A label that is blank after removing HTML tags writes nothing, even when quoting is
        // requested, so no empty quotes appear.
        escapedLabel.isBlank() -> ""
        doWrapInQuotes -> "\"$escapedLabel\""
        else -> escapedLabel
      }
    return this.append(renderedLabel)
  }

  override fun Appendable.appendEdgeLabel(label: DiagramRelationshipInfo.Label?, graphLabel: EdgeLabel?, edge: DiagramEdge<*>, labelInd: Int, vLevel: VLevel, hLevel: HLevel): Appendable =
    throw UnsupportedOperationException()

  override fun Appendable.appendEdgeArrowType(arrow: Arrow, hLevel: HLevel): Appendable {
    // Directional heads are mirrored by end, such as "<|" at the source and "|>" at the target.
    // Symmetric marks like "*", "o" and "x" are the same at both ends.
    val isSource = hLevel == HLevel.SOURCE
    val arrowStr =
      when (arrow.type) {
        Arrow.CUSTOM_TYPE -> {
          // Only the "MyWhiteArrow" name maps to a hollow triangle. Every other custom name, and a
          // null name, falls back to a plain head.
          if (arrow.customName != null) {
            when (arrow.customName) {
              "InnerClassArrow" -> if (isSource) "<" else ">"
              "DeltaSmallArrow" -> if (isSource) "<" else ">"
              "AngleArrow" -> if (isSource) "<" else ">"
              "MyWhiteArrow" -> if (isSource) "<|" else "|>"

              else -> if (isSource) "<" else ">"
            }
          }
          else if (isSource)
            "<"
          else
            ">"
        }
        // No head writes nothing, so the line style joins the node gap directly.
        Arrow.NONE_TYPE -> ""
        Arrow.STANDARD_TYPE, Arrow.DELTA_TYPE -> if (isSource) "<" else ">"
        Arrow.WHITE_DELTA_TYPE -> if (isSource) "<|" else "|>"
        Arrow.DIAMOND_TYPE -> "*"
        Arrow.WHITE_DIAMOND_TYPE -> "o"
        Arrow.SHORT_TYPE, Arrow.PLAIN_TYPE, Arrow.CONCAVE_TYPE, Arrow.CONVEX_TYPE -> if (isSource) "<" else ">"
        Arrow.CIRCLE_TYPE, Arrow.TRANSPARENT_CIRCLE_TYPE -> "o"
        Arrow.DASH_TYPE, Arrow.SKEWED_DASH_TYPE, Arrow.T_SHAPE_TYPE -> "x"
        Arrow.CROWS_FOOT_ONE_MANDATORY_TYPE -> "||"
        Arrow.CROWS_FOOT_ONE_OPTIONAL_TYPE -> if (isSource) "|o" else "o|"
        Arrow.CROWS_FOOT_MANY_MANDATORY_TYPE -> if (isSource) "}|" else "|{"
        Arrow.CROWS_FOOT_MANY_OPTIONAL_TYPE, Arrow.CROWS_FOOT_MANY_TYPE -> if (isSource) "}o" else "o{"
        Arrow.CROWS_FOOT_ONE_TYPE -> "x"
        Arrow.CROWS_FOOT_OPTIONAL_TYPE -> "o"
        else -> if (isSource) "<" else ">"
      }
    return append(arrowStr)
  }

  override fun Appendable.appendYPoint(point: YPoint, extraAttributes: String): Appendable = throw UnsupportedOperationException()

  override fun generateUrl(renderedGraph: ByteArrayInputStream): String {
    // Newlines become a literal backslash-n and double quotes are backslash-escaped, so the text
    // can be placed inside the JSON string below.
    val code = renderedGraph.readAllBytes()
      .toString(StandardCharsets.UTF_8)
      .replace("\n", """\n""")
      .replace("\"", """\"""")
    val editorStateJson = """
      {
        "code"         : "$code",
        "mermaid"      : "{\n  \"theme\": \"default\"\n}",
        "updateEditor" : false,
        "autoSync"     : true,
        "updateDiagram": false
      }
    """.trimIndent()

    // deflates the editor state for the "pako:" URL fragment
    fun pakoEncode(input: ByteArray): ByteArray {
      // finish() flushes all deflated data before the bytes are taken. The returned bytes carry
      // the zlib header that DeflaterOutputStream writes.
      ByteArrayOutputStream().use { o ->
        DeflaterOutputStream(o, Deflater(Deflater.BEST_COMPRESSION)).use { compression ->
          compression.write(input)
          compression.finish()
          return o.toByteArray()
        }
      }
    }

    // The URL-safe Base64 alphabet keeps '+' and '/' out of the link fragment.
    val encoded = Base64.getUrlEncoder().encodeToString(pakoEncode(editorStateJson.toByteArray()))

    return "https://mermaid.live/edit/#pako:$encoded"
  }

  /**
   * Used only for UML ids. Space, comma and angle brackets are allowed, so generic titles such as
   * "List<String>" stay readable instead of falling back to node indices.
   */
  private val ALLOWED_NAME_CHARS = setOf('_', ' ', '<', '>', ',')
}
