/*
 * Checks the diagram export service on diagrams built from a plain string graph: Mermaid flowchart
 * and class-diagram text, DOT with positions, the Mermaid web editor address, and a failing
 * export. Each diagram is a `GraphBuilderImpl` over a simple data model, initialised and then
 * wrapped by `DiagramBuilderFactory` with a provider. Exports run as futures, and the tests wait
 * on them before checking that the export mode has ended.
 */
package com.intellij.uml.export

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramBuilderFactory
import com.intellij.diagram.DiagramElementManager
import com.intellij.diagram.DiagramPresentationModel
import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.util.DiagramExportService
import com.intellij.diagram.util.DiagramExportService.OutputFormat
import com.intellij.openapi.graph.builder.GraphDataModel
import com.intellij.openapi.graph.builder.GraphPresentationModel
import com.intellij.openapi.graph.impl.builder.GraphBuilderImpl
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.graph.view.Graph2DView
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.uml.EmptyDiagramProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.file.Files
import java.util.Base64
import java.util.zip.InflaterInputStream

class DiagramExportTest {
  /**
   * Each test instance opens its own project in a fresh temporary directory.
   */
  private val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("diagram-test").toString())!!
  private val export = DiagramExportService.getInstance()

  /** A diagram of another plugin's graph: nodes by name, edges "from|to". */
  private fun diagram(nodes: List<String>, edges: List<String>, provider: DiagramProvider<*> = EmptyDiagramProvider()): DiagramBuilder {
    val graph = Graph2D()
    // Edge `"A|B"` gives source `A` and target `B`; for an edge without `|`, both
    // `substringBefore` and `substringAfter` return the whole string, so it becomes a self-loop.
    val graphBuilder = GraphBuilderImpl(project, graph, Graph2DView(graph), object : GraphDataModel<String, String>() {
      override fun getNodes() = nodes
      override fun getEdges() = edges
      override fun getSourceNode(edge: String) = edge.substringBefore('|')
      override fun getTargetNode(edge: String) = edge.substringAfter('|')
    }, object : GraphPresentationModel<String, String>() {
      override fun getNodeTooltip(node: String) = node
    }, null, null)
    // The graph is built before it is wrapped into a diagram builder.
    graphBuilder.initialize()
    return DiagramBuilderFactory.getInstance().create(graphBuilder, provider)
  }

  /**
   * The export writes into the byte stream the lambda returns; `get()` waits for it to finish, and
   * the bytes are read back as text in the platform's default charset.
   */
  private fun exported(builder: DiagramBuilder, format: OutputFormat) =
    ByteArrayOutputStream().also { out -> export.runExportAsync(builder, format) { out }.get() }.toString()

  @Test
  fun `a laid-out graph is exported as a flowchart and as DOT with positions`() {
    val builder = diagram(listOf("A", "B"), listOf("A|B"))
    // With the default provider, nodes are written as `id(label)` and the edge line has two spaces
    // around the arrow and a trailing space.
    assertEquals("flowchart TB\nA(A)\nB(B)\nA  -->  B \n", exported(builder, OutputFormat.MERMAID))
    val dot = exported(builder, OutputFormat.GRAPHVIZ_DOT_WITH_POSITIONS)
    // Nodes are named `n0`, `n1` in order, and each node line carries a `pos` attribute.
    assertTrue(dot.contains("n0 [shape=\"box\" label=\"A\" pos=\"") && dot.contains("n0 -> n1 [dir=\"both\""), dot)
    assertFalse(export.isExportInProgress())
  }

  @Test
  fun `class titles keep generics as tildes, other titles fall back to the node index`() {
    // Every element's title is its `toString()`, and every element lists the one item `size()`,
    // which makes the export a class diagram.
    val provider = object : DiagramProvider<Any?>() {
      override fun getID() = "TEST"
      override fun getVfsResolver() = EmptyDiagramProvider().getVfsResolver()
      override fun createDataModel(project: Project, element: Any?, file: VirtualFile?, presentationModel: DiagramPresentationModel) =
        EmptyDiagramProvider().createDataModel(project, element, file, presentationModel)
      override fun getElementManager() = object : DiagramElementManager<Any?> {
        override fun getElementTitle(element: Any?) = element.toString()
        override fun canBeBuiltFrom(element: Any?) = false
        override fun getNodeItems(element: Any?): Array<Any> = arrayOf("size()")
      }
    }
    val mermaid = exported(diagram(listOf("List<String>", "a-b"), listOf("List<String>|a-b"), provider), OutputFormat.MERMAID)
    // `List<String>` keeps its generics as `List~String~`; `a-b`, the second node, is named by
    // index as `node1`.
    assertTrue(mermaid.startsWith("classDiagram\ndirection TB\nclass List~String~ {\n   size() \n}\nclass node1 {"), mermaid)
    assertTrue(mermaid.contains("List~String~  -->  node1"), mermaid)
  }

  @Test
  fun `the Mermaid editor address carries the deflated editor state`() {
    val url = export.generateUrlToOpenInWebEditorAsync(diagram(listOf("A", "B"), listOf("A|B")), OutputFormat.MERMAID).get()
    assertTrue(url.startsWith("https://mermaid.live/edit/#pako:"))
    // Strips everything up to `#pako:`, decodes URL-safe Base64, inflates the zlib stream and
    // reads the result as UTF-8 JSON.
    val json = InflaterInputStream(Base64.getUrlDecoder().decode(url.substringAfter("#pako:")).inputStream()).readAllBytes().decodeToString()
    // The `code` field holds exactly the same text as the plain Mermaid flowchart export.
    assertTrue(json.contains(""""code"         : "flowchart TB\nA(A)\nB(B)\nA  -->  B \n""""), json)
  }

  @Test
  fun `an export whose output can't be opened fails and ends the export mode`() {
    // The output supplier throws, so the export fails before any output is written.
    val failed = export.runExportAsync(diagram(listOf("A"), listOf()), OutputFormat.PLANTUML) { throw IOException("disk full") }
    // `get()` throws a wrapper exception, and the `IOException` is its cause.
    assertEquals("disk full", runCatching { failed.get() }.exceptionOrNull()?.cause?.message)
    assertFalse(export.isExportInProgress())
    // After the failure, no output format is recorded for a current export.
    assertEquals(null, export.getOutputFormatForCurrentExport())
  }
}
