/*
 * Runs a series of diagram and graph-chart scenarios inside a running IDE application and prints
 * what each one produces. main first opens a temporary project and reuses it for most of the
 * steps. Small node and edge string lists become a GraphBuilderImpl through graphBuilder, and that
 * builder is wrapped in a diagram builder that export and snapshot then read. Later steps open a
 * second project built from generated module files, register a VCS and change lists, write source
 * and pom files under the first project's base path, and open saved .uml files. Order matters
 * because the pom written in the Maven loop is what the later diagram actions read. Many steps
 * start asynchronous work and then poll or sleep before reading the result.
 */
package examples

import com.intellij.openapi.application.ApplicationManager
import com.intellij.diagram.BaseDiagramProvider
import com.intellij.diagram.DiagramBuilderFactory
import com.intellij.diagram.DiagramDataKeys
import com.intellij.diagram.DiagramProvider
import com.intellij.diagram.util.DiagramAlgorithmsService
import com.intellij.diagram.v2.GraphChartConfiguration
import com.intellij.diagram.v2.GraphChartFactory
import com.intellij.diagram.v2.dsl.GraphChartEdgeStyleKtBuilderFactory
import com.intellij.diagram.v2.handles.GraphChartHandle
import com.intellij.diagram.v2.painting.GraphChartEdgePainter
import com.intellij.diagram.v2.painting.GraphChartNodePainter
import com.intellij.diagram.v2.painting.GraphChartPainterService
import com.intellij.uml.UmlFileEditorImpl
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiManager
import com.intellij.openapi.vcs.AbstractVcs
import com.intellij.openapi.vcs.FileStatus
import com.intellij.openapi.vcs.ProjectLevelVcsManager
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.ChangeListManager
import com.intellij.openapi.vcs.history.VcsFileRevision
import com.intellij.openapi.vcs.history.VcsRevisionNumber
import com.intellij.openapi.vcs.versionBrowser.CommittedChangeList
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.uml.java.project.ModuleItem
import com.intellij.uml.java.project.v2.ModuleEdge
import com.intellij.diagram.v2.actions.GraphChartToolbarAction
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.module.ModuleManager
import com.intellij.util.graph.GraphFactory
import com.intellij.util.graph.MutableNetwork
import java.util.function.Consumer
import com.intellij.diagram.util.DiagramAlgorithmsService.PathFilter
import com.intellij.diagram.util.DiagramExportService
import com.intellij.diagram.util.DiagramExportService.OutputFormat
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.graph.builder.GraphDataModel
import com.intellij.openapi.graph.builder.GraphPresentationModel
import com.intellij.openapi.graph.impl.builder.GraphBuilderImpl
import com.intellij.openapi.graph.view.Graph2D
import com.intellij.openapi.graph.view.Graph2DView
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.uml.UmlVirtualFileSystem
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
      // Nodes and edges are returned exactly as given, with no check that each edge endpoint is in
      // the node list.
      override fun getNodes() = nodes
      override fun getEdges() = edges
      // An edge string is split at its first '>', so "Parser>Lexer" gives source "Parser" and
      // target "Lexer"; a string with no '>' makes both substring calls return the whole string,
      // so it becomes a self-loop.
      override fun getSourceNode(edge: String) = edge.substringBefore('>')
      override fun getTargetNode(edge: String) = edge.substringAfter('>')
    }, object : GraphPresentationModel<String, String>() {
      // Only the tooltip is overridden; every other presentation callback keeps
      // GraphPresentationModel's default.
      override fun getNodeTooltip(node: String) = node
    }, null, null) }

  /** Draws [component] at [size] into a PNG file, as it shows on screen. */
  private fun snapshot(component: JComponent, size: Dimension, file: Path) {
    // The size is set before layout, because a component that was never shown has no bounds for
    // doLayout to fill.
    component.size = size
    // Lays out the whole tree depth-first, parent before children, because components that were
    // never displayed are not validated and their children would otherwise keep zero bounds.
    fun layOut(c: Container) { c.doLayout(); c.components.filterIsInstance<Container>().forEach(::layOut) }
    layOut(component)
    // TYPE_INT_RGB has no alpha channel, so the background is filled white first; otherwise
    // unpainted pixels would stay black.
    val image = BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB)
    // printAll paints the component and its children into the image; the graphics context comes
    // from createGraphics, so it is disposed once painting is done.
    image.createGraphics().apply { color = java.awt.Color.WHITE; fillRect(0, 0, size.width, size.height); component.printAll(this); dispose() }
    // Any existing file at this path is overwritten.
    ImageIO.write(image, "png", file.toFile())
    println("  drawn to $file")
  }

  @JvmStatic
  fun main(args: Array<String>) {
    // The project lives in a fresh temporary directory, so files written under basePath later
    // start from an empty folder; !! fails at once if the project cannot be opened.
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("part006").toString())!!
    val export = DiagramExportService.getInstance()

    // Two graphs: a single edge, and three nodes where Parser reaches Lexer both directly and
    // through Tree.
    for ((nodes, edges) in listOf(listOf("A", "B") to listOf("A>B"), listOf("Parser", "Lexer", "Tree") to listOf("Parser>Lexer", "Parser>Tree", "Tree>Lexer"))) {
      val graphBuilder = graphBuilder(project, nodes, edges)
      // Initialisation runs before the graph builder is wrapped, so the diagram builder is created
      // from an already initialised graph builder.
      graphBuilder.initialize()
      // Everything below reads nodes, realizers and the view through this diagram builder, which
      // is given an EmptyDiagramProvider.
      val builder = DiagramBuilderFactory.getInstance().create(graphBuilder, EmptyDiagramProvider())
      // Each node is printed with its realizer's x and y truncated to integers, so a node at 12.7,
      // 40.2 prints as @(12,40); getNode is asserted non-null because every object comes from
      // nodeObjects.
      println("diagram of $nodes, laid out: " + builder.nodeObjects.joinToString { node ->
        builder.graph.getRealizer(builder.getNode(node)!!).let { "${node.presentableTitle}@(${it.x.toInt()},${it.y.toInt()})" }
      })
      // The same diagram is exported once per format; the lambda hands the service the stream to
      // write into, and get() blocks until that export finishes.
      for (format in OutputFormat.entries) {
        val out = ByteArrayOutputStream()
        export.runExportAsync(builder, format) { out }.get()
        // Only the first eight non-blank lines are printed, each indented by four spaces; toString
        // decodes the bytes with the platform default charset.
        println("  $format:\n" + out.toString().lines().filter { it.isNotBlank() }.take(8).joinToString("\n") { "    $it" })
      }
      // The file name carries the node count, so the two graphs write part006-diagram-2.png and
      // part006-diagram-3.png into the temporary directory.
      snapshot(builder.view.getCanvasComponent(), Dimension(300, 220), Path.of(System.getProperty("java.io.tmpdir"), "part006-diagram-${nodes.size}.png"))
      // Blocks until the service returns a URL that opens this diagram's Mermaid text in a web
      // editor.
      println("  Mermaid editor: " + export.generateUrlToOpenInWebEditorAsync(builder, OutputFormat.MERMAID).get())
    }
    // graph charts of another plugin's network, as the chart factory service makes them
    val factory = GraphChartFactory.getInstance()
    // A network is built from edges alone: each "from>to" string adds an edge between its two
    // endpoints, with the string itself as the edge value.
    fun network(vararg edges: String) = GraphFactory.getInstance().emptyMutableNetwork<String, String>().apply {
      edges.forEach { addEdge(it.substringBefore('>'), it.substringAfter('>'), it) }
    }
    // Every chart gets the same title and type name. Nodes are labelled with their upper-cased
    // name and no icons, and any edge whose string ends in "c" is dashed, so in a>b, b>c, a>c only
    // a>b keeps the default line.
    fun chart(net: MutableNetwork<String, String>) = factory.graphChart(project, net) {
      setChartTitle("Calls")
      setChartTypeName("Calls")
      nodePainter { labelWithIconNodePainter { _, node -> GraphChartPainterService.LabelWithIconNodeStyleProvider.LabelWithIcon(null, node.uppercase(), null) } }
      edgePainter { defaultEdgePainter { _, edge -> GraphChartEdgeStyleKtBuilderFactory.instance.edgeStyle { if (edge.endsWith("c")) lineType = GraphChartEdgePainter.EdgeLineType.DASHED } } }
    }
    // Each node is printed with the x and y of its bounding box in world coordinates, truncated
    // and read through the chart's view handle.
    fun <N> positions(handle: GraphChartHandle<N, *>) =
      handle.graph.nodes().joinToString { n -> handle.asViewHandle().getNodeBoundingBoxInWorld(n).let { "$n@(${it.x.toInt()},${it.y.toInt()})" } }
    // The factory's stage is turned into a future and joined with get(), so the chart is
    // instantiated before its positions are read.
    val inComponent = factory.instantiateAndGetComponent(chart(network("a>b"))).toCompletableFuture().get()
    // second is the Swing component that holds the chart; its simple class name shows which
    // component type was returned.
    println("chart in a component (${inComponent.second.javaClass.simpleName}): ${positions(inComponent.first)}")
    val shown = factory.instantiateAndShowInEditor(chart(network("a>b", "b>c", "a>c"))).toCompletableFuture().get()
    val inEditor = shown.first
    // The cast to UmlFileEditorImpl gives access to the editor's name, file and model builder; it
    // throws if the factory opened a different editor type.
    val editor = shown.second as UmlFileEditorImpl
    println("chart in an editor (${editor.getName()}, ${editor.getFile()}): ${positions(inEditor)}")
    // The editor's model builder goes through the same export service as ordinary diagrams, and
    // its Mermaid text is joined into one line with " | ".
    println("  its Mermaid: " + ByteArrayOutputStream().also { out -> export.runExportAsync(editor.modelBuilder, OutputFormat.MERMAID) { out }.get() }
      .toString().trim().replace("\n", " | "))
    // Two reloads are issued back to back and differ only in c>d versus c>e; the sleep gives the
    // update time to apply before positions are read again.
    inEditor.asUpdateHandle().reloadDataFromGraph(network("a>b", "b>c", "a>c", "c>d"))
    inEditor.asUpdateHandle().reloadDataFromGraph(network("a>b", "b>c", "a>c", "c>e"))
    Thread.sleep(1000)
    println("  after two quick reloads (debounced: the last one shows): ${positions(inEditor)}")
    // instantiate returns only the handle, with no component, editor or popup around it.
    val greek = factory.instantiate(chart(network("alpha>beta")))
    println("chart alpha>beta: ${positions(greek)}")
    // The new network keeps alpha>beta and adds gamma pointing at alpha, so the printout can be
    // compared with the positions before the reload.
    greek.asUpdateHandle().reloadDataFromGraph(network("gamma>alpha", "alpha>beta"))
    Thread.sleep(1000)
    println("  reloaded with gamma>alpha, alpha>beta (alpha and beta stay, gamma is placed beside them): ${positions(greek)}")
    // a node of the chart as the host draws it: the component its painter makes, selected
    val nodeComponent = (inEditor.asViewHandle().nodePainter as GraphChartNodePainter.SwingBased<String, String>).createNodeComponent(inEditor, "b")
    // The node is selected before the snapshot, so the image shows its selected look.
    nodeComponent.setSelected(true)
    snapshot(nodeComponent.getComponent(), Dimension(60, 24), Path.of(System.getProperty("java.io.tmpdir"), "part006-node.png"))
    // The Consumer passed along with the popup does nothing.
    val inPopup = factory.instantiateAndShowInPopup(chart(network("x>y")), Consumer { }).toCompletableFuture().get()
    println("chart in a popup (${inPopup.second.content.javaClass.simpleName}): ${positions(inPopup.first)}")
    // This anonymous configuration relies on interface defaults only. runCatching captures
    // whatever the factory throws for it, and prints null if nothing is thrown.
    val foreign = object : GraphChartConfiguration<String, String> {}
    println("a configuration not made by the factory: " + runCatching { factory.instantiateAndGetComponent(foreign) }.exceptionOrNull())

    // the modules graph of a project with modules, from the action on the module "app"
    val modular = Files.createTempDirectory("part006-modules")
    // Module app depends on core and, in test scope, on testkit, plus a library; core exports a
    // library; testkit depends on core and exports a dependency on app, so app and testkit depend
    // on each other.
    val modules = mapOf("app" to "<orderEntry type=\"module\" module-name=\"core\"/><orderEntry type=\"module\" module-name=\"testkit\" scope=\"TEST\"/><orderEntry type=\"library\" name=\"gson\"/>",
                        "core" to "<orderEntry type=\"library\" name=\"slf4j\" exported=\"\"/>",
                        "testkit" to "<orderEntry type=\"module\" module-name=\"core\"/><orderEntry type=\"module\" module-name=\"app\" exported=\"\"/><orderEntry type=\"library\" name=\"junit\" scope=\"TEST\"/>")
    // Each module gets its own folder holding an .iml file whose component element carries that
    // module's order entries.
    modules.forEach { (name, entries) -> Files.createDirectories(modular.resolve(name)); Files.writeString(modular.resolve("$name/$name.iml"), "<module><component>$entries</component></module>") }
    Files.createDirectories(modular.resolve(".idea"))
    // modules.xml lists the three .iml files; the dollar signs are escaped, so $PROJECT_DIR$ stays
    // a literal macro for the project loader to expand.
    Files.writeString(modular.resolve(".idea/modules.xml"), "<project><modules>" + modules.keys.joinToString("") { "<module filepath=\"\$PROJECT_DIR\$/$it/$it.iml\"/>" } + "</modules></project>")
    val modularProject = ProjectManager.getInstance().loadAndOpenProject(modular.toString())!!
    // !! fails at once if the loader did not register a module named "app".
    val app = ModuleManager.getInstance(modularProject).findModuleByName("app")!!
    // The data context answers only the project and module keys and returns null for anything
    // else, like a project view popup opened on app.
    ActionManager.getInstance().getAction("ShowModulesDependencies")!!.actionPerformed(AnActionEvent.createFromDataContext("ProjectViewPopup", null,
      DataContext { id -> mapOf("project" to modularProject, "context.Module" to app)[id] }))
    // Polls every 50 ms for up to 10 seconds until an editor is selected; if none appears, the
    // cast of null throws.
    val modulesEditor = FileEditorManager.getInstance(modularProject).let { manager ->
      val until = System.currentTimeMillis() + 10_000
      while (manager.selectedEditor == null && System.currentTimeMillis() < until) Thread.sleep(50)
      manager.selectedEditor as UmlFileEditorImpl
    }
    // The extra half second gives the chart time to settle before its graph is read.
    Thread.sleep(500)
    // The uml file of the editor keeps the chart handle under ORIGINAL_ELEMENT; the unchecked cast
    // fixes its node and edge types.
    @Suppress("UNCHECKED_CAST") val modulesChart = modulesEditor.getFile().getUserData(DiagramDataKeys.ORIGINAL_ELEMENT) as GraphChartHandle<ModuleItem, ModuleEdge>
    // Each edge prints as source->target with its connection type, followed by " (test)" when the
    // name of its scope is TEST.
    fun modulesEdges() = modulesChart.graph.edges().joinToString { "${it.source}->${it.target} ${it.connectionType}" + (if (it.scope.name == "TEST") " (test)" else "") }
    println("modules graph of ${modulesChart.chartTitle}: ${modulesEdges()}; nodes ${positions(modulesChart)}")
    // Only the toolbar's toggle actions are used. Each one is switched on in turn and none is
    // switched off, so each printout reflects every toggle turned on so far.
    for (toggle in modulesChart.asUserActionsHandle().toolbarActions.filterIsInstance<GraphChartToolbarAction.GraphChartToolbarToggleAction<ModuleItem, ModuleEdge>>()) {
      // setupTemplatePresentation fills a fresh Presentation only so the toggle's text can be
      // printed.
      val presentation = Presentation().also { toggle.setupTemplatePresentation(it, modulesChart) }
      toggle.onToggle(modulesChart, true)
      // The sleep lets the chart rebuild after the toggle before its edges and positions are
      // printed.
      Thread.sleep(700)
      println("  '${presentation.text}' on: ${modulesEdges()}; nodes ${positions(modulesChart)}")
    }
    // the host's text actions ask the selected editor for its text editor: a diagram's editor answers with its façade
    val facade = FileEditorManager.getInstance(modularProject).selectedTextEditor as EditorEx
    val modulesGraph = modulesEditor.modelBuilder.graph
    // The loop runs first with no node selected and then with the graph's first node selected, so
    // the façade's caret, selection and positions can be compared.
    for (selected in listOf(null, modulesGraph.getNodeArray().first())) {
      // Selection is set on the y-graph node that lies under the diagram node.
      selected?.let { modulesGraph.yGraph.setSelected(it.yNode, true) }
      println("text editor of the modules diagram (${facade.javaClass.simpleName}), node selected ${selected != null}: offsets 7 and 120 at " +
              "${facade.offsetToLogicalPosition(7)} and ${facade.offsetToLogicalPosition(120)}, caret at ${facade.caretModel.offset}, " +
              "selection ${facade.selectionModel.selectionStart}..${facade.selectionModel.selectionEnd}, popup at ${facade.logicalPositionToXY(LogicalPosition(3, 4))}")
    }
    // runCatching prints whatever setViewer throws on the façade, or null if it accepts the call.
    println("  setViewer(true) on it: " + runCatching { facade.setViewer(true) }.exceptionOrNull())

    // the "show diagram" intention in a Java file: offered on a class name, not on a method's
    val javaPath = Path.of(project.basePath!!, "Shapes.java")
    Files.writeString(javaPath, """
      interface Shape { double area(); }
      abstract class Base implements Shape { }
      class Circle extends Base { public double area() { return 3.14; } }
      final class Square extends Base implements Comparable<Square> { public double area() { return 1; } public int compareTo(Square s) { return 0; } }
    """.trimIndent())
    // The virtual file and its PSI must both be found for a file written just above; either !!
    // throws if the lookup fails.
    val javaFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(javaPath)!!)!!
    // The intention is picked by family name from every registered intention action; first throws
    // if none matches.
    val intention = ExtensionPointName<IntentionAction>("com.intellij.intentionAction").extensionList.first { it.familyName == "Show diagram" }
    // A standalone editor over the same text as the file, so offsets from indexOf on that text
    // land on the same characters.
    val javaEditor = EditorImpl(DocumentImpl(Files.readString(javaPath)), project)
    for (word in listOf("Circle", "area")) {
      // indexOf finds the first occurrence and + 1 puts the caret inside the word; for "area" that
      // first occurrence is the method declared in the interface Shape.
      javaEditor.caretModel.primaryCaret.moveToOffset(Files.readString(javaPath).indexOf(word) + 1)
      println("'${intention.text}' with the caret on '$word': available ${intention.isAvailable(project, javaEditor, javaFile)}")
    }
    // The first "Square" in the text is in its class declaration, so the diagram is opened with
    // the caret on that class name.
    javaEditor.caretModel.primaryCaret.moveToOffset(Files.readString(javaPath).indexOf("Square") + 1)
    intention.invoke(project, javaEditor, javaFile)
    val javaDiagram = VirtualFileManager.getInstance().findFileByUrl("uml://JAVA/" + javaFile.virtualFile.path) as UmlVirtualFileSystem.UmlVirtualFile
    val untilShown = System.currentTimeMillis() + 10_000
    // Polls every 50 ms for up to 10 seconds until the diagram's builder has an editor.
    while (javaDiagram.builder?.editor == null && System.currentTimeMillis() < untilShown) Thread.sleep(50)
    Thread.sleep(500)
    val javaBuilder = javaDiagram.builder!!
    // Each edge prints as source -kind-> target: a line style byte of 0 on the edge realizer
    // prints as extends, and any other value prints as implements.
    println("  Java diagram of ${javaDiagram.presentableName} in an editor: " + javaBuilder.edgeObjects.joinToString {
      "${it.source.presentableTitle} -${if (javaBuilder.graph.getRealizer(javaBuilder.getEdge(it)).lineType.lineStyle == 0.toByte()) "extends" else "implements"}-> ${it.target.presentableTitle}"
    })

    // diagrams of changes: of the local change list, and of a revision in a file's history
    val vcs = object : AbstractVcs(project, "Stand-in VCS") {
      override fun getCommittedChangesProvider(): Any = this
      override fun loadRevisions(file: VirtualFile, revision: VcsRevisionNumber): CommittedChangeList =
        CommittedChangeList(revision.asString(), (1..revision.asString().toInt()).map { Change(file, FileStatus.MODIFIED) })
    }
    // The VCS is registered for the first project's base path, which is the folder holding
    // Shapes.java and Notes.md.
    ProjectLevelVcsManager.getInstance(project).registerVcs(vcs, Path.of(project.basePath!!))
    Files.writeString(Path.of(project.basePath!!, "Notes.md"), "# Notes\n")
    val changed = listOf("Shapes.java", "Notes.md").map { LocalFileSystem.getInstance().findFileByPath(project.basePath + "/" + it)!! }
    // The Default list holds one modified file and one added file, which are the two nodes the
    // wait loop below expects.
    ChangeListManager.getInstance(project).addChangeList("Default", listOf(Change(changed[0], FileStatus.MODIFIED), Change(changed[1], FileStatus.ADDED)))
    val changesAction = ActionManager.getInstance().getAction("ShowUmlChanges")!!
    val changesEvent = AnActionEvent.createFromDataContext("ChangesViewPopup", null, DataContext { id -> mapOf("project" to project)[id] })
    // update runs before actionPerformed, as the host calls them, so the presentation's visibility
    // can be printed.
    changesAction.update(changesEvent)
    changesAction.actionPerformed(changesEvent)
    val changesFile = VirtualFileManager.getInstance().findFileByUrl("uml://DIFF/\$SHOW_CHANGES\$") as UmlVirtualFileSystem.UmlVirtualFile
    val untilChanges = System.currentTimeMillis() + 10_000
    // Waits up to 10 seconds for at least two nodes; a builder that does not exist yet counts as
    // zero nodes.
    while ((changesFile.builder?.nodeObjects?.size ?: 0) < 2 && System.currentTimeMillis() < untilChanges) Thread.sleep(50)
    println("ShowUmlChanges (visible ${changesEvent.presentation.isVisible}): ${changesFile.presentableName}: ${changesFile.builder!!.nodeObjects.map { it.presentableTitle }}")
    // The list holds 51 changes of the same file; the data context below hands it over as
    // vcs.ChangeList, so the action runs on this list.
    val huge = ChangeListManager.getInstance(project).addChangeList("Huge", (1..51).map { Change(changed[0], FileStatus.MODIFIED) })
    println("ShowUmlChanges on the list ${huge.id} \"${huge.name}\" of 51 changes (the notice is logged):")
    changesAction.actionPerformed(AnActionEvent.createFromDataContext("ChangesViewPopup", null, DataContext { id -> mapOf("project" to project, "vcs.ChangeList" to arrayOf(huge))[id] }))
    val diffAction = ActionManager.getInstance().getAction("ShowUmlDiff")!!
    for (revision in listOf("3", "51")) {
      // Each file revision reports the loop's string as its revision number, so loadRevisions
      // builds 3 changes and then 51.
      val diffContext = DataContext { id -> mapOf("project" to project, "virtualFile" to changed[0],
                                                    "VCS_FILE_REVISIONS" to arrayOf(VcsFileRevision { VcsRevisionNumber { revision } }))[id] }
      // update runs first so the enabled state can be printed before the action is performed.
      val diffEvent = AnActionEvent.createFromDataContext("VcsHistoryPopup", null, diffContext).also { diffAction.update(it) }
      println("ShowUmlDiff on revision $revision of Shapes.java (enabled ${diffEvent.presentation.isEnabled}):")
      diffAction.actionPerformed(diffEvent)
      Thread.sleep(1000)
      // The revision's diagram file is named after the file and the revision, for example
      // Shapes.java@3; its builder may be null, and then null is printed.
      val revisionDiagram = (VirtualFileManager.getInstance().findFileByUrl("uml://DIFF/Shapes.java@$revision") as UmlVirtualFileSystem.UmlVirtualFile).builder
      println("  diagram of the revision's changes: ${revisionDiagram?.nodeObjects?.map { it.presentableTitle }}")
    }

    // a mistake: the output file can't be opened; the export fails and export mode is over
    val builder = DiagramBuilderFactory.getInstance().create(graphBuilder(project, listOf("A"), listOf()).apply { initialize() }, EmptyDiagramProvider())
    // The stream supplier throws instead of returning a stream, so no output target ever exists
    // for this export.
    val failed = export.runExportAsync(builder, OutputFormat.PLANTUML) { throw IOException("disk full") }
    // get() wraps the failure, so cause is the IOException thrown above; isExportInProgress is
    // read afterwards to print the service's state.
    println("export to a file that can't be opened: " + runCatching { failed.get() }.exceptionOrNull()?.cause + ", export in progress: " + export.isExportInProgress())

    // the Maven diagram of a project's pom, and of a pom that can't be read
    val provider = DiagramProvider.findByID("MAVEN")!!
    // The second pom is cut off inside an element and lives in a subfolder, so a readable pom and
    // an unreadable one go through the same steps.
    for ((name, pom) in listOf("pom.xml" to POM, "broken/pom.xml" to "<project><artifactId>broken")) {
      // Parent folders are created first so that broken/pom.xml can be written.
      val path = Path.of(project.basePath!!, name).also { Files.createDirectories(it.parent); Files.writeString(it, pom) }
      val file = LocalFileSystem.getInstance().findFileByNioFile(path)!!
      // The artifact given to the element is the pom's folder name, which is the base folder for
      // pom.xml and "broken" for the other; the group is always "example".
      val element = MavenElement("example", path.parent.fileName.toString(), null, null, file)
      val maven = DiagramBuilderFactory.getInstance().create(project, provider, element, file)
      println("${provider.getPresentableName()} diagram of $name: " + maven.nodeObjects.joinToString { node ->
        maven.graph.getRealizer(maven.getNode(node)!!).let { "${node.tooltip}@(${it.x.toInt()},${it.y.toInt()})" }
      })
      println("  PlantUML:\n" + ByteArrayOutputStream().also { out -> export.runExportAsync(maven, OutputFormat.PLANTUML) { out }.get() }
        .toString().lines().filter { it.isNotBlank() }.joinToString("\n") { "    $it" })
      // write turns the diagram's presentation state into text; blank lines are dropped before
      // printing.
      println("  saved state:\n" + maven.presentation.write().lines().filter { it.isNotBlank() }.joinToString("\n") { "    $it" })
    }
    // the diagram actions on the project's pom, as the project view calls them
    val pom = LocalFileSystem.getInstance().findFileByPath(project.basePath + "/pom.xml")!!
    val context = DataContext { id -> mapOf("project" to project, "virtualFile" to pom)[id] }
    // Both actions are updated against the same pom context so their text and enabled state can be
    // compared.
    for (id in listOf("ShowUmlDiagramPopup", "ShowUmlDiagram")) {
      val action = ActionManager.getInstance().getAction(id)!!
      val event = AnActionEvent.createFromDataContext("ProjectViewPopup", null, context)
      action.update(event)
      println("$id on pom.xml: '${event.presentation.text}', enabled ${event.presentation.isEnabled}")
    }
    // Only the popup variant is performed.
    ActionManager.getInstance().getAction("ShowUmlDiagramPopup")!!.actionPerformed(AnActionEvent.createFromDataContext("ProjectViewPopup", null, context))
    val diagramFile = VirtualFileManager.getInstance().findFileByUrl("uml://MAVEN/example:app:1.0") as UmlVirtualFileSystem.UmlVirtualFile
    val end = System.currentTimeMillis() + 10_000
    // Polls every 50 ms for up to 10 seconds until the builder has a popup.
    while (diagramFile.builder?.popup == null && System.currentTimeMillis() < end) Thread.sleep(50)
    val popupBuilder = diagramFile.builder!!
    Thread.sleep(500)
    println("  popup diagram ${diagramFile.presentableName}: " + popupBuilder.nodeObjects.joinToString { node ->
      popupBuilder.graph.getRealizer(popupBuilder.getNode(node)!!).let { "${node.presentableTitle}@(${it.x.toInt()},${it.y.toInt()})" }
    })
    // Here virtualFile is the project folder itself, not a pom.
    val noPom = DataContext { id -> mapOf("project" to project, "virtualFile" to LocalFileSystem.getInstance().findFileByPath(project.basePath!!))[id] }
    val onFolder = AnActionEvent.createFromDataContext("ProjectViewPopup", null, noPom).also { ActionManager.getInstance().getAction("ShowUmlDiagramPopup")!!.update(it) }
    println("ShowUmlDiagramPopup on the project folder: enabled ${onFolder.presentation.isEnabled}")
    // diagram files opened in the editor: the popup's diagram saved as its uml:// file holds it, saved Maven diagrams of the
    // root pom and of lib/pom.xml, one in the old format, and a .uml file that is no diagram
    Files.createDirectories(Path.of(project.basePath!!, "lib"))
    // lib/pom.xml declares org.acme:lib:7.1, the coordinates that lib.uml names as its original
    // element.
    Files.writeString(Path.of(project.basePath!!, "lib/pom.xml"), "<project><groupId>org.acme</groupId><artifactId>lib</artifactId><version>7.1</version>" +
      "<dependencies><dependency><groupId>org.slf4j</groupId><artifactId>slf4j-api</artifactId><version>2.0.16</version></dependency></dependencies></project>")
    val saved = mapOf(
      "app-saved.uml" to String(diagramFile.contentsToByteArray()),
      "deps.uml" to "<Diagram>\n  <ID>MAVEN</ID>\n  <OriginalElement>example:app:1.0</OriginalElement>\n  <nodes>\n" +
                    "    <node x=\"300.0\" y=\"10.0\">example:app:1.0</node>\n  </nodes>\n</Diagram>\n",
      "lib.uml" to "<Diagram>\n  <ID>MAVEN</ID>\n  <OriginalElement>org.acme:lib:7.1</OriginalElement>\n  <nodes/>\n</Diagram>\n",
      "old.uml" to "<ClassDiagramm>\n</ClassDiagramm>\n",
      "text.uml" to "just text\n")
    // Each file is opened as the selected editor and given 1.5 seconds; a file counts as a diagram
    // only if a UmlFileEditorImpl is among the returned editors.
    for ((name, content) in saved) {
      val path = Path.of(project.basePath!!, name).also { Files.writeString(it, content) }
      val editors = FileEditorManager.getInstance(project).openFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!, true)
      Thread.sleep(1500)
      val diagram = editors.filterIsInstance<UmlFileEditorImpl>().firstOrNull()?.modelBuilder
      println("opened $name: " + (diagram?.let { b -> "a ${b.provider.getID()} diagram: " + b.nodeObjects.joinToString { n ->
        b.graph.getRealizer(b.getNode(n)!!).let { "${n.presentableTitle}@(${it.x.toInt()},${it.y.toInt()})" } } } ?: "no diagram editor"))
    }
    // The cast assumes the Maven provider extends BaseDiagramProvider, so its visibility manager
    // can be created and its levels listed.
    println("Maven diagram visibility levels: " + (provider as BaseDiagramProvider<*>).createVisibilityManager()!!.getVisibilityLevels().joinToString { it.displayableName })

    // the analysis dialogs, as the diagram's focus actions open them
    val params = DiagramAlgorithmsService.PathFindingParams(null, null)
    val cycles = DiagramFocusViewOnCyclesDialog(params, emptyList(), project)
    // The characteristics are literal values, given only to fill the dialog.
    val characteristics = DiagramShowGraphCharacteristicsDialog(DiagramAlgorithmsService.CommonGraphCharacteristics(
      3, 3, false, true, false, 2.0, 0.5, true, true, false, false, true, true, false, false), project)
    // The dialogs' Swing components are touched only on the event dispatch thread; the radio
    // button is found by its label, and first throws if no button has it.
    SwingUtilities.invokeAndWait {
      (cycles.centerPanel!!.components.filterIsInstance<JRadioButton>().first { it.text == "Undirected cycles" }).isSelected = true
      // The dialogs are shown, without blocking, only when a display exists.
      if (!GraphicsEnvironment.isHeadless()) { cycles.show(false); characteristics.show(false) }
    }
    // The panel is drawn at its preferred size, so the image fits its content.
    snapshot(characteristics.centerPanel!!, characteristics.centerPanel!!.preferredSize, Path.of(System.getProperty("java.io.tmpdir"), "part006-characteristics.png"))
    // In a headless run nothing is on screen, so there is nothing to wait for.
    Thread.sleep(if (GraphicsEnvironment.isHeadless()) 0 else 1500)
    // OK closes both dialogs, and params is read only after that.
    SwingUtilities.invokeAndWait { cycles.doOKAction(); characteristics.doOKAction() }
    println("focus on cycles, after OK: ${params.pathDirection}, ${params.pathFilter.javaClass.simpleName}")
    // Teardown goes from the project to the application, and then disposes every remaining AWT
    // window on the event dispatch thread.
    ProjectManager.getInstance().closeAndDispose(project)
    ApplicationManager.getApplication().dispose()
    SwingUtilities.invokeAndWait { java.awt.Window.getWindows().forEach { it.dispose() } }
  }
}
