/*
 * Shows a file in a data grid by running a DataLoader script over it and turning the values it
 * emits into grid rows and columns. The hook-up owns a list model, a mutation model, an updater
 * that writes to both, and a page model. Its loader runs the script once per page with a
 * RowsConsumer, which skips rows before the page offset and throws once the page end is reached;
 * the loader then passes the collected rows and columns to the updater and sets the page bounds.
 * The total row count comes from running the whole script again with a consumer that only counts.
 * A per-file "first row is header" setting is cached on the file and stored as a file attribute.
 */
package com.intellij.grid.scripting.impl

import com.intellij.database.datagrid.DataGridListModel
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridDataHookUp
import com.intellij.database.datagrid.GridDataHookUpBase
import com.intellij.database.datagrid.GridDataRequest
import com.intellij.database.datagrid.GridLoader
import com.intellij.database.datagrid.GridModel
import com.intellij.database.datagrid.GridPagingModel
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.HookUpVirtualFileProvider
import com.intellij.database.datagrid.MultiPageModel
import com.intellij.database.datagrid.MultiPageModelImpl
import com.intellij.database.datagrid.ObjectNormalizer
import com.intellij.database.datagrid.ObjectNormalizerProvider
import com.intellij.database.extensions.DataConsumer
import com.intellij.database.loaders.DataLoader
import com.intellij.database.run.ui.grid.GridMutationModel
import com.intellij.database.run.ui.grid.GridStorageAndModelUpdater
import com.intellij.database.run.ui.grid.editors.GridCellEditorHelper
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileWithId
import com.intellij.openapi.vfs.newvfs.AttributeInputStream
import com.intellij.openapi.vfs.newvfs.AttributeOutputStream
import com.intellij.openapi.vfs.newvfs.FileAttribute
import com.intellij.util.Function
import com.intellij.util.TripleFunction

import java.io.IOException
import java.sql.Types
import java.util.ArrayList
import java.util.Objects
import java.util.function.Consumer
import java.util.function.Supplier
import kotlin.math.max
import com.intellij.database.datagrid.DataConsumer as GridDataConsumer

/**
 * valuesEqual decides cell equality for the list model and receives this hook-up as its third
 * argument; the default ignores it and compares the two values with
 * GridCellEditorHelper.areValuesEqual.
 */
class ScriptedGridDataHookUp @JvmOverloads constructor(
  project: Project,
  private val myLoader: DataLoader,
  private val file: VirtualFile,
  private val myFirstRowIsHeader: Supplier<Boolean?>,
  valuesEqual: TripleFunction<Any?, Any?, GridDataHookUp<GridRow, GridColumn>, Boolean> = TripleFunction { v1, v2, _ ->
    GridCellEditorHelper.areValuesEqual(v1, v2)
  }
) : GridDataHookUpBase<GridRow, GridColumn>(project), HookUpVirtualFileProvider {
  private val myModel: DataGridListModel
  private val myMutationModel: GridMutationModel
  private val myModelUpdater: GridStorageAndModelUpdater
  private val myPageModel: MultiPageModel<GridRow, GridColumn>
  private val myNormalizerCache: Function<GridDataRequest.Context, ObjectNormalizer>

  init {
    myNormalizerCache = ObjectNormalizerProvider.getCache()

    // The lambda passes this hook-up to valuesEqual on each comparison.
    myModel = DataGridListModel { v1: Any?, v2: Any? ->
      valuesEqual.`fun`(v1, v2, this)
    }
    this.myMutationModel = GridMutationModel(this)
    // The updater needs both models, so it must be built after myModel and myMutationModel.
    this.myModelUpdater = GridStorageAndModelUpdater(this.myModel, this.myMutationModel, null)
    this.myPageModel = MultiPageModelImpl<GridRow, GridColumn>(this.myMutationModel, null)
  }

  override fun getPageModel(): GridPagingModel<GridRow, GridColumn> {
    return myPageModel
  }

  override fun getLoader(): GridLoader {
    // A new loader is returned on each call; the page position it reads lives in myPageModel, not
    // in the loader.
    return ScriptedGridLoader(this)
  }

  override fun getMutationModel(): GridModel<GridRow, GridColumn> {
    return myMutationModel
  }

  override fun getDataModel(): GridModel<GridRow, GridColumn> {
    return myModel
  }

  override fun getVirtualFile(): VirtualFile {
    return file
  }

  // Thrown to stop the script once the requested page has been filled.
  private class PageEndException : ProcessCanceledException()

  // Row indexes count data rows from 0, excluding the header. myOffset is inclusive and
  // myEndOffset exclusive. For example, with a header, offset 10 and end 20: the header moves
  // rowIdx from -1 to 0, rows 0 to 9 are skipped, rows 10 to 19 are forwarded, and after row 19
  // rowIdx becomes 20 and the script is stopped.
  private class RowsConsumer(
    private val myOffset: Int,
    private val myEndOffset: Int,
    firstRowIsHeader: Boolean,
    private val myRowConsumer: Consumer<GridDataConsumer.Row>,
    private val myColumnsConsumer: Consumer<List<GridDataConsumer.Column>>,
    private val messageConsumer: Consumer<String?>
  ) : DataConsumer() {
    // -1 while the header row has not been consumed yet
    var rowIdx = if (firstRowIsHeader) -1 else 0
    /**
     * Once the script has declared columns, the first data row no longer sets column types, though
     * a header row can still rename them.
     */
    private var columnsAreSetByScript = false
    private var columnsToSet: List<GridDataConsumer.Column> = ArrayList<GridDataConsumer.Column>()

    /**
     * Each name is paired with the type at the same index, so types must be at least as long as
     * names. Every column gets SQL type OTHER and the class's simple and full names.
     */
    override fun consumeColumns(names: Array<String>, types: Array<Class<*>>) {
      val columns = ArrayList<GridDataConsumer.Column>(names.size)
      for (name in names) {
        val idx = columns.size
        val type = types[idx]
        columns.add(GridDataConsumer.Column(idx, name, Types.OTHER, type.simpleName, type.getName()))
      }
      columnsToSet = columns
      columnsAreSetByScript = true
    }

    /**
     * The header row, at rowIdx -1, is never forwarded as a row; it only supplies column names.
     */
    override fun consume(vararg row: Any?) {
      updateColumnsFromData(row)
      if (rowIdx != -1 && rowIdx >= myOffset) {
        myRowConsumer.accept(GridDataConsumer.Row.create(rowIdx, row))
      }
      rowIdx++
      if (rowIdx >= myEndOffset) {
        // Throwing is the only way to stop the script early; ScriptedGridLoader.load catches this
        // exception as a normal end.
        throw PageEndException()
      }
    }

    override fun consumeMessage(message: String?) {
      messageConsumer.accept(message)
    }

    /**
     * Columns are published only on the first data row, even when that row comes before the page
     * offset, so every page load reports them. A file with no data rows never publishes columns.
     */
    fun updateColumnsFromData(row: Array<out Any?>) {
      if (rowIdx == -1) {
        val columns = ArrayList<GridDataConsumer.Column>(row.size)
        for (value in row) {
          val idx = columns.size
          val prevColumn = columnsToSet.getOrNull(idx)
          // Kotlin's toString on a null header value yields "null", which becomes the column name.
          columns.add(withNewName(value.toString(), prevColumn, idx))
        }
        columnsToSet = columns
      }
      if (rowIdx != 0) return
      if (!columnsAreSetByScript) {
        val columns = ArrayList<GridDataConsumer.Column>(row.size)
        for (value in row) {
          val idx = columns.size
          val prevColumn = columnsToSet.getOrNull(idx)
          // Types come from the first data row's values; a null value gives Object. For example,
          // header a, b, c with first row (1, "x") gives a: Integer, b: String, and c keeps its
          // header-only column with type Object.
          val type: Class<*> = (if (value == null) Any::class.java else value.javaClass)
          columns.add(
            GridDataConsumer.Column(
              idx,
              if (prevColumn == null) "C" + idx else prevColumn.name,
              Types.OTHER,
              type.simpleName,
              type.getName()
            )
          )
        }
        // Header columns beyond the length of the first data row are kept.
        while (columns.size < columnsToSet.size) {
          columns.add(columnsToSet.get(columns.size))
        }
        columnsToSet = columns
      }
      myColumnsConsumer.accept(columnsToSet)
    }

    companion object {
      /**
       * Renames a column while keeping its type details, or makes an Object column if there is
       * none at that index.
       */
      private fun withNewName(
        name: String,
        prevColumn: GridDataConsumer.Column?,
        idx: Int
      ): GridDataConsumer.Column {
        if (prevColumn == null) {
          val type: Class<*> = Any::class.java
          return GridDataConsumer.Column(idx, name, Types.OTHER, type.simpleName, type.getName())
        }
        return GridDataConsumer.Column(idx, name, prevColumn.type, prevColumn.typeName, prevColumn.getJavaClassName())
      }
    }
  }

  // Inner class because it reads the hook-up's header setting. For example, a header plus 5 data
  // rows gives 6 consume calls, so cnt goes from -1 to 5.
  private inner class CountConsumer(val messageConsumer: Consumer<String?>) : DataConsumer() {
    private var cnt = if (true == myFirstRowIsHeader.get()) -1 else 0

    val count: Int
      get() = max(cnt, 0)

    /**
     * Declared columns do not affect the count.
     */
    override fun consumeColumns(names: Array<String?>?, types: Array<Class<*>?>?) {
    }

    override fun consume(vararg row: Any?) {
      cnt++
    }

    override fun consumeMessage(message: String?) {
      messageConsumer.accept(message)
    }
  }

  // An immutable holder whose equality depends only on firstRowIsHeader; null means no setting is
  // stored.
  internal class ScriptedLoaderFileConfig(val firstRowIsHeader: Boolean?) {
    fun withFirstRowIsHeader(firstRowIsHeader: Boolean?): ScriptedLoaderFileConfig {
      return ScriptedLoaderFileConfig(firstRowIsHeader)
    }

    override fun equals(obj: Any?): Boolean {
      if (this === obj) return true
      if (obj !is ScriptedLoaderFileConfig) return false
      return firstRowIsHeader == obj.firstRowIsHeader
    }

    override fun hashCode(): Int {
      return Objects.hashCode(firstRowIsHeader)
    }

    companion object {
      private val SCRIPTED_LOADER_CONFIG_ATTR: FileAttribute =
        FileAttribute("scripted_loader_config", 1, true)
      /**
       * Caches the config in the file's user data so the attribute is not read on every get.
       */
      private val SCRIPTED_LOADER_CONFIG: Key<ScriptedLoaderFileConfig?> =
        Key.create<ScriptedLoaderFileConfig?>("SCRIPTED_LOADER_CONFIG")
      private val DEFAULT: ScriptedLoaderFileConfig = ScriptedLoaderFileConfig(null)

      /**
       * A DEFAULT result is not cached, so files with no stored setting, or with an unreadable
       * one, are read again on each call.
       */
      operator fun get(file: VirtualFile): ScriptedLoaderFileConfig {
        var res: ScriptedLoaderFileConfig? = SCRIPTED_LOADER_CONFIG.get(file)
        if (res != null) return res
        res = read(file)
        if (res != DEFAULT) SCRIPTED_LOADER_CONFIG.set(file, res)
        return res
      }

      /**
       * Nothing is cached or written when the transform returns an equal config.
       */
      fun modify(file: VirtualFile, transform: (ScriptedLoaderFileConfig) -> ScriptedLoaderFileConfig) {
        val current = get(file)
        val config = transform(current)
        if (current == config) return
        SCRIPTED_LOADER_CONFIG.set(file, config)
        write(file, config)
      }

      fun set(file: VirtualFile, config: ScriptedLoaderFileConfig) {
        val current = get(file)
        if (current == config) return
        SCRIPTED_LOADER_CONFIG.set(file, config)
        write(file, config)
      }

      private fun write(file: VirtualFile, config: ScriptedLoaderFileConfig) {
        // Files without an id cannot carry attributes, so they keep only the in-memory value.
        if (file !is VirtualFileWithId) return
        try {
          SCRIPTED_LOADER_CONFIG_ATTR.writeFileAttribute(file).use { stream ->
            writeNullableBool(stream, config.firstRowIsHeader)
          }
        }
        catch (e: IOException) {
          Logger.getInstance(ScriptedLoaderFileConfig::class.java).warn(e)
        }
      }

      private fun read(file: VirtualFile): ScriptedLoaderFileConfig {
        try {
          // A missing attribute stream or an IOException both yield DEFAULT; an IOException is
          // also logged as a warning.
          val stream = if (file is VirtualFileWithId) SCRIPTED_LOADER_CONFIG_ATTR.readFileAttribute(file) else null
          return stream?.use { s ->
            ScriptedLoaderFileConfig(readNullableBool(s))
          } ?: DEFAULT
        }
        catch (e: IOException) {
          Logger.getInstance(ScriptedLoaderFileConfig::class.java).warn(e)
          return DEFAULT
        }
      }

      // Encodes null as -1, true as 1 and false as 0
      @Throws(IOException::class)
      private fun writeNullableBool(stream: AttributeOutputStream, b: Boolean?) {
        stream.writeByte(if (b == null) -1 else if (b == true) 1 else 0)
      }

      @Throws(IOException::class)
      private fun readNullableBool(stream: AttributeInputStream): Boolean? {
        val b = stream.readByte().toInt()
        // Any byte other than -1 or 1 reads as false.
        return if (b == -1) null else b == 1
      }
    }
  }

  /**
   * Runs the loader on the file for the rows of one page, through RowsConsumer, or to count the rows, through
   * CountConsumer, and puts what it read into the hook-up's models. The loader's messages are logged.
   */
  class ScriptedGridLoader(private val hookUp: ScriptedGridDataHookUp) : GridLoader {
    /**
     * Each message from the script is logged at info level, prefixed with the file name.
     */
    private val messages = Consumer<String?> { logger.info("${hookUp.file.name}: $it") }

    override fun loadFirstPage() = load(0)

    /**
     * The next page starts at the previous pageEnd, which is one past the last row loaded.
     */
    override fun loadNextPage() = load(hookUp.myPageModel.pageEnd)

    override fun reloadCurrentPage() = load(hookUp.myPageModel.pageStart)

    /**
     * Each call reruns the script from the start of the file; rows before the offset are read and
     * skipped. For example, with page size 100, load(200) reads through row 299.
     */
    override fun load(offset: Int) {
      val rows = ArrayList<GridRow>()
      var columns: List<GridColumn>? = null
      val consumer = RowsConsumer(offset, offset + hookUp.myPageModel.pageSize, true == hookUp.myFirstRowIsHeader.get(),
                                  { rows.add(it) }, { columns = it }, messages)
      try {
        // Exceptions other than PageEndException propagate, and the models are then left
        // unchanged.
        hookUp.myLoader.load(hookUp.file, consumer)
      }
      catch (_: PageEndException) {
      }
      // Columns are replaced only if the run reached a first data row; otherwise the grid keeps
      // its previous columns.
      columns?.let { hookUp.myModelUpdater.setColumns(it) }
      hookUp.myModelUpdater.setRows(rows)
      hookUp.myPageModel.pageStart = offset
      // A short last page gives a smaller end; for example, offset 200 with 37 rows gives pageEnd
      // 237.
      hookUp.myPageModel.pageEnd = offset + rows.size
    }

    override fun updateTotalRowCount() {
      val consumer = hookUp.CountConsumer(messages)
      // Runs the whole script with no early stop.
      hookUp.myLoader.load(hookUp.file, consumer)
      hookUp.myPageModel.totalRowCount = consumer.count
    }
  }

  class Context : GridDataRequest.DatabaseContext
}
