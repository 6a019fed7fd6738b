/*
 * Turns a built diagram into text in two steps. render snapshots the nodes and edges in read
 * actions, numbers them, picks UML or flowchart, and calls the subclass's append hooks in a fixed
 * order; formatOutput may then rework the text asynchronously. runExportAsync writes the result to
 * a stream, and generateUrlToOpenInWebEditorAsync passes it to generateUrl. The builder, the
 * format, the type and both index maps are fields shared by every hook and hold only for the
 * render under way.
 */
package com.intellij.uml.export

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramElementManager
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramNoteNode
import com.intellij.diagram.DiagramRelationshipInfo
import com.intellij.diagram.components.DiagramNodeContainer
import com.intellij.diagram.util.DiagramExportService
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.graph.geom.YPoint
import com.intellij.openapi.graph.view.Arrow
import com.intellij.openapi.graph.view.EdgeLabel
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.SimpleColoredComponent
import com.intellij.uml.core.renderers.UmlNoteContainer
import java.awt.Color
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.CompletableFuture

/**
 * Writes a diagram as text: the header, each node through the container it is drawn in (a note, a UML box with its
 * items, or a label with an icon), the edges, the footer. The exporters are objects, so one export runs at a time.
 */
abstract class BaseDiagramExporter(val outputFormat: DiagramExportService.OutputFormat) {
  /**
   * Set at the start of each render; since it is lateinit, reading it before the first render
   * throws.
   */
  lateinit var builder: DiagramBuilder
    private set

  /** The format of the export under way (the DOT exporter writes both of its formats). */
  var requestedFormat: DiagramExportService.OutputFormat = outputFormat
    private set
  var diagramType: DiagramType = DiagramType.UML
    private set
  /**
   * Each node's position in the render's snapshot, giving ids n0, n1 and so on; numbering starts
   * again from 0 on each render.
   */
  val node2Index = HashMap<DiagramNode<*>, Int>()
  val edge2Index = HashMap<DiagramEdge<*>, Int>()

  /**
   * The stream is taken from the supplier only once the text is ready and is closed by use. An IO
   * error completes the returned future exceptionally.
   */
  fun runExportAsync(builder: DiagramBuilder, outputFormat: DiagramExportService.OutputFormat,
                     outputStreamSupplier: ThrowableComputable<OutputStream, IOException>): CompletableFuture<Void> =
    render(builder, outputFormat).thenAccept { text -> outputStreamSupplier.compute().use { it.write(text.toByteArray()) } }

  /**
   * Renders the same text, then gives its UTF-8 bytes to generateUrl.
   */
  fun generateUrlToOpenInWebEditorAsync(builder: DiagramBuilder, outputFormat: DiagramExportService.OutputFormat): CompletableFuture<String> =
    render(builder, outputFormat).thenApply { generateUrl(ByteArrayInputStream(it.toByteArray())) }

  /**
   * The lock keeps two exports from interleaving on the shared fields. It is held only until
   * formatOutput returns its future, not until that future completes.
   */
  private fun render(builder: DiagramBuilder, outputFormat: DiagramExportService.OutputFormat): CompletableFuture<String> = synchronized(this) {
    try {
      this.builder = builder
      requestedFormat = outputFormat
      // Each list is copied inside a read action, so numbering and writing work on a fixed
      // snapshot.
      val nodes = runReadAction { builder.nodeObjects.toList() }
      val edges = runReadAction { builder.edgeObjects.toList() }
      // Cleared first so that no ids are left over from an earlier diagram.
      node2Index.clear()
      edge2Index.clear()
      nodes.forEachIndexed { index, node -> node2Index[node] = index }
      edges.forEachIndexed { index, edge -> edge2Index[edge] = index }
      // One UML-like node is enough: a box with items among ten plain labels still makes the whole
      // diagram UML.
      diagramType = if (nodes.any { isUmlLike(it) }) DiagramType.UML else DiagramType.FLOWCHART
      // Header, then nodes, edges and footer, so that the header opens and the footer closes
      // whatever the body is written inside.
      val text = buildString {
        appendGraphHeader()
        for (node in nodes) appendNode(node)
        appendGraphEdges()
        appendGraphFooter()
      }
      formatOutput(builder, text)
    }
    catch (e: Exception) {
      // Any exception while building the text comes back as a failed future instead of being
      // thrown to the caller.
      CompletableFuture.failedFuture(e)
    }
  }

  /**
   * A note never counts, even if it has items, and neither does a node that shows no items under
   * the current content settings.
   */
  private fun isUmlLike(node: DiagramNode<*>) = node !is DiagramNoteNode && nodeItems(node).isNotEmpty()

  /**
   * Reads the builder field, so it works only after render has set it.
   */
  private fun nodeItems(node: DiagramNode<*>) = DiagramElementManager.getNodeItemsAccordingToCurrentContentSettings(node, builder)

  /**
   * Notes are checked first, so a note never becomes a UML box. Other nodes without items become a
   * label of their title, which is empty when the title is null.
   */
  private fun Appendable.appendNode(node: DiagramNode<*>) {
    appendNodeFromRenderedContainer(node) {
      when {
        node is DiagramNoteNode -> appendNoteLikeContainer(node, UmlNoteContainer(node))
        isUmlLike(node) -> appendUmlLikeContainer(node, DiagramNodeContainer(node, nodeItems(node).map { it.toString() }))
        else -> appendLabelWithIconLikeContainer(node, SimpleColoredComponent().append(node.presentableTitle ?: ""))
      }
    }
  }

  /** The text as the target format needs it, once it is written. */
  open fun formatOutput(builder: DiagramBuilder, result: String): CompletableFuture<String> = CompletableFuture.completedFuture(result)

  /** The address of a web editor showing [renderedGraph]. */
  abstract fun generateUrl(renderedGraph: ByteArrayInputStream): String

  abstract fun Appendable.appendGraphHeader(): Appendable
  abstract fun Appendable.appendGraphFooter(): Appendable

  /**
   * Example: the node at index 3 is written as n3. A node missing from this render's snapshot
   * fails on the !!.
   */
  open fun Appendable.appendNodeId(node: DiagramNode<*>): Appendable = append("n").append(node2Index[node]!!.toString())

  abstract fun Appendable.appendNodeLayout(node: DiagramNode<*>): Appendable
  /**
   * The subclass writes what surrounds a node and calls appendContainer where the node's body
   * belongs.
   */
  abstract fun Appendable.appendNodeFromRenderedContainer(node: DiagramNode<*>, appendContainer: Appendable.() -> Appendable): Appendable
  abstract fun Appendable.appendNoteLikeContainer(node: DiagramNode<*>, noteContainer: UmlNoteContainer): Appendable
  abstract fun Appendable.appendLabelWithIconLikeContainer(node: DiagramNode<*>, labelWithIconContainer: SimpleColoredComponent): Appendable
  abstract fun Appendable.appendUmlLikeContainer(node: DiagramNode<*>, umlNodeContainer: DiagramNodeContainer): Appendable

  /** One member of a UML box: its icon text, name and type. */
  open fun Appendable.appendUmlNodeItem(elementManager: DiagramElementManager<Any>, element: Any?, item: Any?): Appendable {
    // Example: icon text "m", name "run" and type "void" give "m run : void". Without icon text or
    // type, only "run" is written.
    val iconText = elementManager.getItemIconAsText(element, item, builder) ?: ""
    val type = elementManager.getItemType(element, item, builder)
    return append(iconText).append(if (iconText.isEmpty()) "" else " ").append(elementManager.getItemName(element, item, builder) ?: "")
      .append(if (type.isNullOrEmpty()) "" else " : $type")
  }

  /**
   * Reads the edges again instead of reusing the snapshot that render numbered.
   */
  open fun Appendable.appendGraphEdges(): Appendable = apply {
    runReadAction { builder.edgeObjects.toList() }.forEach { appendEdge(it) }
  }

  abstract fun Appendable.appendEdgeLayout(edge: DiagramEdge<*>): Appendable
  abstract fun Appendable.appendEdge(edge: DiagramEdge<*>): Appendable
  abstract fun Appendable.appendEdgePaintingMode(): Appendable
  abstract fun Appendable.appendEdgeLineColor(edge: DiagramEdge<*>): Appendable
  abstract fun Appendable.appendEdgeLineStyle(edge: DiagramEdge<*>): Appendable
  abstract fun Appendable.appendEdgeLabel(label: DiagramRelationshipInfo.Label?, graphLabel: EdgeLabel?, edge: DiagramEdge<*>,
                                          labelInd: Int, vLevel: VLevel, hLevel: HLevel): Appendable
  abstract fun Appendable.appendEdgeArrowType(arrow: Arrow, hLevel: HLevel): Appendable
  abstract fun Appendable.appendYPoint(point: YPoint, extraAttributes: String): Appendable

  /** The six labels of the edge's relationship, source to target, upper before bottom. */
  fun Appendable.appendEdgeLabels(edge: DiagramEdge<*>): Appendable = apply {
    val relationship = edge.relationship
    // The labels get indexes 0 to 5 in this order; null labels are passed on too, for the subclass
    // to skip.
    listOf(Triple(relationship.upperSourceLabel, VLevel.TOP, HLevel.SOURCE), Triple(relationship.bottomSourceLabel, VLevel.BOTTOM, HLevel.SOURCE),
           Triple(relationship.upperCenterLabel, VLevel.TOP, HLevel.CENTER), Triple(relationship.bottomCenterLabel, VLevel.BOTTOM, HLevel.CENTER),
           Triple(relationship.upperTargetLabel, VLevel.TOP, HLevel.TARGET), Triple(relationship.bottomTargetLabel, VLevel.BOTTOM, HLevel.TARGET))
      .forEachIndexed { index, (label, vLevel, hLevel) -> appendEdgeLabel(label, null, edge, index, vLevel, hLevel) }
  }

  /**
   * Same rule as for node ids: "e" plus the edge's index, and an edge that was not indexed fails
   * on the !!.
   */
  fun Appendable.appendEdgeId(edge: DiagramEdge<*>): Appendable = append("e").append(edge2Index[edge]!!.toString())

  fun Appendable.appendPortId(id: Int): Appendable = append("p").append(id.toString())

  /** The groups of a box's items, written apart; without a way to tell them apart, all items are one group. */
  fun split(items: List<Any?>, groupOf: ((Any?) -> Any?)?): List<List<Any?>> =
    if (groupOf == null) listOf(items).filter { it.isNotEmpty() } else items.groupBy(groupOf).values.toList()

  /**
   * The colour the edge's line is drawn with, taken from its realizer on the builder's graph.
   */
  fun resolveEdgeColor(edge: DiagramEdge<*>): Color = builder.graph.getRealizer(builder.getEdge(edge)).lineColor
}

/** Quotes as the entity code quoted labels read. */
fun String.escapeQuotes(): String = replace("\"", "#quot;")

fun String.removeHtmlTags(): String = StringUtil.removeHtmlTags(this)

/**
 * The ampersand is replaced first; otherwise the one in "&lt;" would be escaped again into
 * "&amp;lt;". Example: a<"b" gives a&lt;&quot;b&quot;.
 */
fun String.escapeXmlEntities(): String =
  replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;")
