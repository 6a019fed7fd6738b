// Stand-in for the host's saved state of a diagram: the provider that draws it, the element it was opened on and
// where its nodes stood (by qualified name), as the diagram file holds them:
// <Diagram><ID>provider</ID><OriginalElement>fqn</OriginalElement><nodes><node x="" y="">fqn</node></nodes></Diagram>
package com.intellij.diagram.presentation

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramDataKeys
import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.DiagramVfsResolver
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory

class DiagramState(val providerID: String, val originalFQN: String?, val positions: Map<String, Pair<Double, Double>>) {
  /** Puts the nodes of [builder] that the state knows where they stood. */
  fun restorePositionsOnlyTo(builder: DiagramBuilder) {
    @Suppress("UNCHECKED_CAST") val resolver = builder.provider.vfsResolver as DiagramVfsResolver<Any?>
    for (node in builder.nodeObjects) {
      val (x, y) = positions[resolver.getQualifiedName(node.identifyingElement)] ?: continue
      builder.getNode(node)?.let { builder.graph.getRealizer(it).setLocation(x, y) }
    }
    builder.updateView()
  }

  /** The state as the diagram file holds it. */
  fun write(): String = buildString {
    append("<Diagram>\n  <ID>").append(providerID).append("</ID>\n")
    originalFQN?.let { append("  <OriginalElement>").append(it).append("</OriginalElement>\n") }
    append("  <nodes>\n")
    positions.forEach { (fqn, xy) -> append("    <node x=\"${xy.first}\" y=\"${xy.second}\">").append(fqn).append("</node>\n") }
    append("  </nodes>\n</Diagram>\n")
  }

  companion object {
    /** The state of a diagram of [provider] with nothing saved yet. */
    @JvmStatic fun empty(provider: DiagramProvider<*>): DiagramState = DiagramState(provider.getID(), null, emptyMap())

    /** The state of [builder]'s diagram now; its original element is the one the builder keeps under ORIGINAL_ELEMENT. */
    @JvmStatic fun of(builder: DiagramBuilder): DiagramState {
      @Suppress("UNCHECKED_CAST") val resolver = builder.provider.vfsResolver as DiagramVfsResolver<Any?>
      val positions = builder.nodeObjects.mapNotNull { node ->
        val fqn = resolver.getQualifiedName(node.identifyingElement) ?: return@mapNotNull null
        builder.getNode(node)?.let { fqn to builder.graph.getRealizer(it).let { r -> r.x to r.y } }
      }.toMap()
      val original = builder.getUserData(DiagramDataKeys.ORIGINAL_ELEMENT)?.let { resolver.getQualifiedName(it) }
      return DiagramState(builder.provider.getID(), original, positions)
    }

    /** Reads a diagram file. */
    @JvmStatic fun read(input: InputStream): DiagramState {
      val root = input.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
      fun text(tag: String) = root.getElementsByTagName(tag).item(0)?.textContent?.trim()
      val nodes = root.getElementsByTagName("node")
      val positions = (0 until nodes.length).map { nodes.item(it) as org.w3c.dom.Element }
        .associate { it.textContent.trim() to (it.getAttribute("x").toDouble() to it.getAttribute("y").toDouble()) }
      return DiagramState(text("ID") ?: error("No diagram provider"), text("OriginalElement"), positions)
    }

    /** Drops what is kept of [builder]'s states (the stand-in keeps no snapshots of builders). */
    @JvmStatic fun invalidateSnapshotsFor(builder: DiagramBuilder) {}
  }
}
