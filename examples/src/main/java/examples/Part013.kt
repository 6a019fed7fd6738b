/*
 * Builds a throwaway IDE home with a temporary config path, system path and project folder of
 * sample files, then writes Groovy loader scripts into the loaders folder and prints, after each
 * change, what the data-loader manager reports and which files count as data files. The same files
 * are then opened through the scripted table editor provider, and people.csv is paged three rows
 * at a time before and after the header check box is toggled. Last, the statistics panel renderer
 * produces table HTML, tooltips, axis labels and a histogram. Loader associations change
 * asynchronously, so every change is followed by settle, which polls for the expected state. The
 * system properties must be set before any platform service is fetched, and the saved settings are
 * read only after the project and application are disposed.
 */
package examples

import com.intellij.database.run.ui.table.TableResultView
import com.intellij.database.run.ui.table.statisticsPanel.types.StatisticsValueUnit
import com.intellij.grid.charts.impl.StatisticsPanelRenderer
import com.intellij.grid.scripting.impl.DataLoaderManager
import com.intellij.grid.scripting.impl.ScriptedTableFileEditor
import com.intellij.grid.scripting.impl.ScriptedTableFileEditorProvider
import com.intellij.grid.scripting.impl.ScriptedTableFileEditorProvider.OpenDetectedTables
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.html.stream.createHTML
import kotlinx.html.table
import org.jetbrains.letsPlot.tooltips.layerTooltips
import java.awt.Component
import java.awt.Container
import java.nio.file.Files
import javax.swing.JCheckBox
import javax.swing.JFrame
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.SwingUtilities

/**
 * 013_grid: Groovy loader scripts found by the data-loader manager, file associations and the data file type, the
 * table editor (paging, first row as header) opened through its provider, and the column statistics panel.
 */
object Part013 {
  /**
   * The width is fixed by the first non-blank line, so "name,age,city" sets 3 and "Dan,19" (2
   * cells) is reported through consumeMessage and skipped. The -1 limit keeps trailing empty
   * cells, so "a,b," counts 3 cells, and numeric cells become BigDecimal.
   */
  private val CSV_LOADER = """
    // Comma-separated values, one row a line; numbers become numbers. A row of another width is reported and skipped.
    EXTENSIONS = ["csv"]
    TABLE_FIRST = true
    LOAD = { File file, out ->
      int width = -1
      file.eachLine { line, number ->
        if (!line.trim()) return
        def cells = line.split(",", -1).collect { it.isNumber() ? it.toBigDecimal() : it }
        if (width < 0) width = cells.size()
        if (cells.size() != width) out.consumeMessage("line " + number + ": " + cells.size() + " cells, expected " + width)
        else out.consume(cells as Object[])
      }
    }
  """.trimIndent()

  /**
   * Column names come from the first object's keys and column types from its values' classes, with
   * Object for a null value. An empty array gives no columns and no rows, and a key missing from a
   * later object gives a null cell. There is no TABLE_FIRST flag, and main waits for cities.json
   * to lose its loader once the setting becomes TABLE_FIRST_FORMATS.
   */
  private val JSON_LOADER = """
    // A JSON array of objects; the keys of the first object are the columns.
    EXTENSIONS = ["json"]
    LOAD = { File file, out ->
      List rows = new groovy.json.JsonSlurper().parse(file)
      List names = rows ? (rows[0].keySet() as List) : []
      out.consumeColumns(names as String[], names.collect { rows[0][it]?.getClass() ?: Object } as Class[])
      rows.each { row -> out.consume(names.collect { row[it] } as Object[]) }
    }
  """.trimIndent()

  /**
   * Blank lines are skipped by Groovy truth, and cells stay strings. main writes this script and
   * later deletes it to show the loader list following the script files.
   */
  private val TSV_LOADER = """
    // Tab-separated values, one row a line.
    EXTENSIONS = ["tsv"]
    TABLE_FIRST = true
    LOAD = { File file, out -> file.eachLine { if (it) out.consume(it.split("\t", -1) as Object[]) } }
  """.trimIndent()

  /** Waits, at most 10 s, until [associated]: the associations update after 300 ms of quiet, once the scripts have compiled. */
  private fun settle(associated: () -> Boolean) {
    // Reaching the deadline does not throw; the caller simply goes on and prints whatever state
    // holds by then.
    val end = System.currentTimeMillis() + 10_000
    // The condition is tested before sleeping, so an already-true condition returns at once;
    // otherwise it is polled every 50 ms.
    while (!associated() && System.currentTimeMillis() < end) Thread.sleep(50)
  }

  /**
   * Searches depth-first in child order: each child is matched or else searched fully before its
   * next sibling. A child that is neither a match nor a container yields null.
   */
  private fun <T : Component> Container.find(cls: Class<T>): T? =
    components.firstNotNullOfOrNull { if (cls.isInstance(it)) cls.cast(it) else (it as? Container)?.find(cls) }

  /**
   * invokeAndWait blocks until the frame is packed and shown on the event thread, so it must not
   * be called from that thread.
   */
  private fun show(title: String, component: Component) = SwingUtilities.invokeAndWait {
    JFrame(title).apply { contentPane.add(component); pack(); isVisible = true }
  }

  /**
   * Prints the data model's columns, the page model's start, end and total row count, and then
   * every row now in the model, joined by " | ".
   */
  private fun tableText(editor: ScriptedTableFileEditor): String {
    val hookUp = editor.hookUp
    val pages = hookUp.getPageModel()
    return "columns ${hookUp.getDataModel().columns}, rows ${pages.pageStart}..${pages.pageEnd} of ${pages.totalRowCount}: " +
           hookUp.getDataModel().rows.joinToString(" | ")
  }

  @JvmStatic
  fun main(args: Array<String>) {
    // Both paths must be set before the first platform service is fetched, or the IDE would use
    // its usual folders.
    val home = Files.createTempDirectory("part013")
    System.setProperty("idea.config.path", home.resolve("config").toString())
    System.setProperty("idea.system.path", home.resolve("system").toString())
    // Only resolved here; the folder is created later, just before the first script is written.
    val scripts = home.resolve("config/extensions/loaders")
    val dir = Files.createDirectories(home.resolve("project"))
    // A header, six full rows and the two-cell "Dan,19" line, which the CSV loader rejects.
    Files.writeString(dir.resolve("people.csv"), "name,age,city\nAnna,34,Oslo\nBen,27,Lyon\nCleo,41,Porto\nDan,19\nEva,52,Graz\nFinn,30,Turku\nGus,45,Cork\n")
    Files.writeString(dir.resolve("cities.json"), """[{"city":"Oslo","people":709000},{"city":"Lyon","people":522000},{"city":"Porto","people":232000}]""")
    Files.writeString(dir.resolve("notes.txt"), "not a table\n")
    Files.writeString(dir.resolve("sizes.tsv"), "S\t1\nM\t2\n")
    // No loader script ever names this extension, so the file probes what happens without a
    // loader.
    Files.writeString(dir.resolve("map.parquet"), "PAR1")
    val fs = LocalFileSystem.getInstance()
    fun file(name: String): VirtualFile = fs.findFileByNioFile(dir.resolve(name))!!
    // Kotlin destructuring of a List stops at component5, which is exactly the five files needed.
    val (people, cities, notes, sizes, parquet) = listOf("people.csv", "cities.json", "notes.txt", "sizes.tsv", "map.parquet").map(::file)

    println("== data-loader manager")
    val manager = DataLoaderManager.getInstance()
    println("loaders with no scripts: ${manager.getDataLoaders()}; to associate (ALL): ${manager.getDataLoadersToAssociate(OpenDetectedTables.ALL)}, (NONE): ${manager.getDataLoadersToAssociate(OpenDetectedTables.NONE)}")
    for (setting in OpenDetectedTables.entries) println("default extensions ($setting): ${DataLoaderManager.getDefaultExtensions(setting)}")
    // No script exists yet, so this wait can run the full ten seconds; the next line prints
    // whatever state was found.
    settle { DataLoaderManager.DataFileType.hasScriptLoader(parquet) }
    for (f in listOf(parquet, people)) println("${f.name}: has a script loader ${DataLoaderManager.DataFileType.hasScriptLoader(f)}, file type ${FileTypeRegistry.getInstance().getFileTypeByFile(f).name}")

    println("-- the loader scripts are written, as a user makes files in the IDE")
    val scriptsDir = fs.findFileByNioFile(Files.createDirectories(scripts))!!
    // Goes through the VFS rather than java.nio, so the creation and the content change reach
    // listeners as VFS events, as they would for a user-made file.
    fun write(name: String, text: String) = scriptsDir.createChildData(this, name).setBinaryContent(text.toByteArray())
    write("csv.groovy", CSV_LOADER)
    write("json.groovy", JSON_LOADER)
    settle { DataLoaderManager.DataFileType.hasScriptLoader(people) && DataLoaderManager.DataFileType.hasScriptLoader(cities) }
    println("loaders: ${manager.getDataLoaders().map { "${it.id} ${it.associatedExtensions} table-first=${it.isTableFirstFormat}" }}")
    for (setting in OpenDetectedTables.entries) println("to associate ($setting): ${manager.getDataLoadersToAssociate(setting)?.map { it.id }}")
    for (f in listOf(people, cities, notes)) {
      // The flag true admits only table-first loaders; a file with no matching loader prints null.
      println("findDataLoader(${f.name}): any ${manager.findDataLoader(f, false)?.id}, table-first only ${manager.findDataLoader(f, true)?.id}")
    }
    for (f in listOf(people, cities, notes, parquet)) println("${f.name}: data file ${DataLoaderManager.DataFileType.isMyFileType(f)}, file type ${FileTypeRegistry.getInstance().getFileTypeByFile(f).name}")
    write("tsv.groovy", TSV_LOADER)
    // The list is never closed, so this script cannot compile; the next print shows the loaders
    // that remain.
    write("broken.groovy", "EXTENSIONS = [\"xyz\"")
    settle { DataLoaderManager.DataFileType.hasScriptLoader(sizes) }
    println("after tsv.groovy and a broken script: loaders ${manager.getDataLoaders().map { "${it.id} ${it.associatedExtensions}" }}, sizes.tsv is a data file ${DataLoaderManager.DataFileType.isMyFileType(sizes)}")
    scriptsDir.findChild("tsv.groovy")!!.delete(this)
    settle { !DataLoaderManager.DataFileType.hasScriptLoader(sizes) }
    println("after tsv.groovy is deleted: loaders ${manager.getDataLoaders().map { it.id }}, sizes.tsv is a data file ${DataLoaderManager.DataFileType.isMyFileType(sizes)}")
    // The JSON loader declares no TABLE_FIRST, so main then waits for cities.json to lose its
    // script loader.
    AdvancedSettings.setEnum(OpenDetectedTables.ID, OpenDetectedTables.TABLE_FIRST_FORMATS)
    settle { !DataLoaderManager.DataFileType.hasScriptLoader(cities) }
    println("setting ${OpenDetectedTables.getOpenDetectedTablesSetting()}: people.csv ${DataLoaderManager.DataFileType.hasScriptLoader(people)}, cities.json ${DataLoaderManager.DataFileType.hasScriptLoader(cities)}")

    println("== table editor provider")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val provider = ScriptedTableFileEditorProvider.getProvider()!!
    for (f in listOf(people, cities, notes)) println("accept(${f.name}) = ${provider.accept(project, f)}")
    for (f in listOf(people, cities, notes)) {
      try {
        // Can fail with an AssertionError for a file without a loader under the current setting;
        // the catch prints the message and the loop goes on.
        val editor = provider.createEditor(project, f)
        println("createEditor(${f.name}) under ${OpenDetectedTables.getOpenDetectedTablesSetting()}: loader ${editor.loader.id}; ${tableText(editor)}")
      }
      catch (e: AssertionError) {
        println("createEditor(${f.name}): ${e.message}")
      }
    }
    val editors = FileEditorManagerEx.getInstanceEx(project)
    val window = editors.splitters.currentWindow!!
    // cities.json is opened twice, so the printed editors show what a repeat open does to an
    // existing composite.
    for (f in listOf(cities, cities, people)) {
      // The !! requires a loader under the any-format lookup.
      ScriptedTableFileEditorProvider.openEditor(project, f, manager.findDataLoader(f, false)!!)
      val composite = window.getComposite(f)!!
      println("openEditor(${f.name}): editors ${composite.allEditors.map { it.javaClass.simpleName }}, selected ${composite.selectedEditor?.getName()}")
    }

    println("== table: paging and the header row")
    val editor = window.getComposite(people)!!.selectedEditor as ScriptedTableFileEditor
    // The cast to MultiPageModel is needed to set the page size. Seven rows reach the table (the
    // header line and six people), so pages of 3 hold 3, 3 and 1 when the first row is data, and 3
    // and 3 when it is the header.
    editor.hookUp.getPageModel().let { (it as com.intellij.database.datagrid.MultiPageModel<*, *>).pageSize = 3 }
    val loader = editor.hookUp.getLoader()
    loader.loadFirstPage()
    println("first page: ${tableText(editor)}")
    loader.loadNextPage()
    println("next page:  ${tableText(editor)}")
    // Takes the first JCheckBox in the editor's tree; doClick toggles it, whatever its state was.
    val header = editor.getComponent().find(JCheckBox::class.java)!!
    SwingUtilities.invokeAndWait { header.doClick() }
    // The first page is reloaded so that the printed rows reflect the toggled header choice.
    loader.loadFirstPage()
    println("'${header.text}' ticked, first page: ${tableText(editor)}")
    loader.loadNextPage()
    println("next page:  ${tableText(editor)}")
    // A new editor on the same file and loader shows whether the header choice carries over to the
    // file.
    val reopened = ScriptedTableFileEditor(project, file("people.csv"), editor.loader)
    println("reopened people.csv: header box ticked ${reopened.getComponent().find(JCheckBox::class.java)!!.isSelected}, table shows ${reopened.getComponent().find(JTable::class.java)!!.rowCount} rows")
    show("people.csv", editor.getComponent())

    println("== column statistics")
    val table = TableResultView()
    val renderer = StatisticsPanelRenderer(table, JPanel())
    val stats = listOf(StatisticsValueUnit("Count", "7"), StatisticsValueUnit("Missing", "1"), StatisticsValueUnit("Mean", "35.428571428571428571"))
    // "Missing" is passed as the name the renderer treats specially; the second call gives it the
    // value 0.
    println("statistics: " + createHTML().table { renderer.composeStatisticsTableHtml(stats, this, "Missing") })
    println("statistics, none missing: " + createHTML().table { renderer.composeStatisticsTableHtml(listOf(StatisticsValueUnit("Missing", "0")), this, "Missing") })
    println("unique: " + renderer.createVisualizationUniqueValues("7", "unique values"))
    println("percentage: " + renderer.createVisualizationPercentage(mapOf("Oslo" to listOf("28.6"), "Lyon" to listOf("14.3"), "others" to listOf("57.1")), "others", "Other values"))
    // Here "others" is 0, the case with nothing left over.
    println("percentage, no others: " + renderer.createVisualizationPercentage(mapOf("true" to listOf("60.0"), "false" to listOf("40.0"), "others" to listOf("0")), "others", "Other values"))
    for (type in listOf("BOOLEAN", "integer")) println("tooltips($type): ${StatisticsPanelRenderer.getTooltips(type)}")
    // "1 — 2" is a single bin, and "a — b" has non-numeric bounds under a float type.
    for ((bins, type) in listOf(listOf("1.5 — 2", "8 — 9.74") to "float", listOf("true", "false") to "BOOLEAN",
                                listOf("19 — 30", "30 — 41", "41 — 52") to "integer", listOf("1 — 2") to "integer", listOf("a — b", "c — d") to "float")) {
      println("getAxisXLabels($bins, $type) = ${StatisticsPanelRenderer.getAxisXLabels(bins, type)}")
    }
    val ageBins = listOf("19 — 30", "30 — 41", "41 — 52")
    val ages = mapOf("x" to ageBins, "y" to listOf(0.5, 0.33, 0.17))
    val tip = StatisticsPanelRenderer.getTooltips("integer")
    // Starts from the anchor and body line, then folds each field format onto the tooltip builder.
    val tooltips = tip.formats.fold(layerTooltips().anchor(tip.anchor).line(tip.bodyTooltip)) { t, f -> t.format(f.field, f.format) }
    val histogram = renderer.createVisualizationHistogram(ages, tooltips, StatisticsPanelRenderer.getAxisXLabels(ageBins, "integer"))
    println("histogram: ${histogram?.javaClass?.simpleName}, preferred size ${histogram?.preferredSize?.let { "${it.width}x${it.height}" }}")
    // There is no "x" series and the tooltips and labels are null; the print shows whatever the
    // renderer returns.
    println("histogram without x: ${renderer.createVisualizationHistogram(mapOf("y" to listOf(1.0)), null, null)}")
    histogram?.let { show("ages", it) }

    ProjectManager.getInstance().closeAndDispose(project)
    ApplicationManager.getApplication().dispose()
    // The settings file is read only after both disposals.
    println("== saved settings\n" + Files.readString(home.resolve("config/options/csvSettings.xml")).trim())
    // Disposes every AWT window, including the frames that show opened, on the event thread.
    SwingUtilities.invokeAndWait { java.awt.Window.getWindows().forEach { it.dispose() } }
  }
}
