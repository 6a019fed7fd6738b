package examples

import com.intellij.diagram.BaseDiagramProvider
import com.intellij.diagram.DiagramBuilderFactory
import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.util.DiagramAlgorithmsService
import com.intellij.diagram.util.DiagramAlgorithmsService.PathFilter
import com.intellij.diagram.util.DiagramExportService
import com.intellij.diagram.util.DiagramExportService.OutputFormat
import com.intellij.openapi.graph.builder.GraphDataModel
import com.intellij.openapi.graph.builder.GraphPresentationModel
import com.intellij.openapi.graph.impl.builder.GraphBuilderImpl
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.graph.view.Graph2DView
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.uml.EmptyDiagramProvider
import com.intellij.uml.core.actions.analysis.DiagramFocusViewOnCyclesDialog
import com.intellij.uml.core.actions.analysis.DiagramShowGraphCharacteristicsDialog
import com.intellij.uml.maven.MavenElement
import java.awt.Container
import java.awt.Dimension
import java.awt.GraphicsEnvironment
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import javax.imageio.ImageIO
import javax.swing.JComponent
import javax.swing.JRadioButton
import javax.swing.SwingUtilities

/**
 * 006_intellij: a graph of another plugin shown as a diagram (laid out by 001_y) and exported in each format, the
 * Maven diagram's visibility levels, and the analysis dialogs.
 */
object Part006 {
  private val POM = """
    <project>
      <groupId>example</groupId><artifactId>app</artifactId><version>1.0</version>
      <dependencies>
        <dependency><groupId>com.google.code.gson</groupId><artifactId>gson</artifactId><version>2.11.0</version></dependency>
        <dependency><groupId>org.slf4j</groupId><artifactId>slf4j-api</artifactId><version>2.0.16</version><scope>runtime</scope></dependency>
        <dependency><groupId>org.junit.jupiter</groupId><artifactId>junit-jupiter</artifactId><version>5.11.0</version><scope>test</scope></dependency>
      </dependencies>
    </project>
  """.trimIndent()

  /** A graph builder of another plugin: nodes are names, edges "from>to". */
  private fun graphBuilder(project: Project, nodes: List<String>, edges: List<String>) = Graph2D().let { graph -> GraphBuilderImpl(
    project, graph, Graph2DView(graph), object : GraphDataModel<String, String>() {
      override fun getNodes() = nodes
      override fun getEdges() = edges
      override fun getSourceNode(edge: String) = edge.substringBefore('>')
      override fun getTargetNode(edge: String) = edge.substringAfter('>')
    }, object : GraphPresentationModel<String, String>() {
      override fun getNodeTooltip(node: String) = node
    }, null, null) }

  /** Draws [component] at [size] into a PNG file, as it shows on screen. */
  private fun snapshot(component: JComponent, size: Dimension, file: Path) {
    component.size = size
    fun layOut(c: Container) { c.doLayout(); c.components.filterIsInstance<Container>().forEach(::layOut) }
    layOut(component)
    val image = BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().apply { color = java.awt.Color.WHITE; fillRect(0, 0, size.width, size.height); component.printAll(this); dispose() }
    ImageIO.write(image, "png", file.toFile())
    println("  drawn to $file")
  }

  @JvmStatic
  fun main(args: Array<String>) {
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("part006").toString())!!
    val export = DiagramExportService.getInstance()

    for ((nodes, edges) in listOf(listOf("A", "B") to listOf("A>B"), listOf("Parser", "Lexer", "Tree") to listOf("Parser>Lexer", "Parser>Tree", "Tree>Lexer"))) {
      val graphBuilder = graphBuilder(project, nodes, edges)
      graphBuilder.initialize()
      val builder = DiagramBuilderFactory.getInstance().create(graphBuilder, EmptyDiagramProvider())
      println("diagram of $nodes, laid out: " + builder.nodeObjects.joinToString { node ->
        builder.graph.getRealizer(builder.getNode(node)!!).let { "${node.presentableTitle}@(${it.x.toInt()},${it.y.toInt()})" }
      })
      for (format in OutputFormat.entries) {
        val out = ByteArrayOutputStream()
        export.runExportAsync(builder, format) { out }.get()
        println("  $format:\n" + out.toString().lines().filter { it.isNotBlank() }.take(8).joinToString("\n") { "    $it" })
      }
      snapshot(builder.view.getCanvasComponent(), Dimension(300, 220), Path.of(System.getProperty("java.io.tmpdir"), "part006-diagram-${nodes.size}.png"))
      println("  Mermaid editor: " + export.generateUrlToOpenInWebEditorAsync(builder, OutputFormat.MERMAID).get())
    }
    // a mistake: the output file can't be opened; the export fails and export mode is over
    val builder = DiagramBuilderFactory.getInstance().create(graphBuilder(project, listOf("A"), listOf()).apply { initialize() }, EmptyDiagramProvider())
    val failed = export.runExportAsync(builder, OutputFormat.PLANTUML) { throw IOException("disk full") }
    println("export to a file that can't be opened: " + runCatching { failed.get() }.exceptionOrNull()?.cause + ", export in progress: " + export.isExportInProgress())

    // the Maven diagram of a project's pom, and of a pom that can't be read
    val provider = DiagramProvider.findByID<MavenElement>("MAVEN")!!
    for ((name, pom) in listOf("pom.xml" to POM, "broken/pom.xml" to "<project><artifactId>broken")) {
      val path = Path.of(project.basePath!!, name).also { Files.createDirectories(it.parent); Files.writeString(it, pom) }
      val file = LocalFileSystem.getInstance().findFileByNioFile(path)!!
      val element = MavenElement("example", path.parent.fileName.toString(), null, null, file)
      val maven = DiagramBuilderFactory.getInstance().create(project, provider, element, file)
      println("${provider.getPresentableName()} diagram of $name: " + maven.nodeObjects.joinToString { node ->
        maven.graph.getRealizer(maven.getNode(node)!!).let { "${node.tooltip}@(${it.x.toInt()},${it.y.toInt()})" }
      })
      println("  PlantUML:\n" + ByteArrayOutputStream().also { out -> export.runExportAsync(maven, OutputFormat.PLANTUML) { out }.get() }
        .toString().lines().filter { it.isNotBlank() }.joinToString("\n") { "    $it" })
      println("  saved state:\n" + maven.presentation.write().lines().filter { it.isNotBlank() }.joinToString("\n") { "    $it" })
    }
    println("Maven diagram visibility levels: " + (provider as BaseDiagramProvider<*>).createVisibilityManager()!!.getVisibilityLevels().joinToString { it.displayableName })

    // the analysis dialogs, as the diagram's focus actions open them
    val params = DiagramAlgorithmsService.PathFindingParams(null, null)
    val cycles = DiagramFocusViewOnCyclesDialog(params, emptyList(), project)
    val characteristics = DiagramShowGraphCharacteristicsDialog(DiagramAlgorithmsService.CommonGraphCharacteristics(
      3, 3, false, true, false, 2.0, 0.5, true, true, false, false, true, true, false, false), project)
    SwingUtilities.invokeAndWait {
      (cycles.centerPanel!!.components.filterIsInstance<JRadioButton>().first { it.text == "Undirected cycles" }).isSelected = true
      if (!GraphicsEnvironment.isHeadless()) { cycles.show(false); characteristics.show(false) }
    }
    snapshot(characteristics.centerPanel!!, characteristics.centerPanel!!.preferredSize, Path.of(System.getProperty("java.io.tmpdir"), "part006-characteristics.png"))
    Thread.sleep(if (GraphicsEnvironment.isHeadless()) 0 else 1500)
    SwingUtilities.invokeAndWait { cycles.doOKAction(); characteristics.doOKAction() }
    println("focus on cycles, after OK: ${params.pathDirection}, ${params.pathFilter.javaClass.simpleName}")
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
