/*
 * Keeps an application-wide, lazily built list of script-backed data loaders and keeps IDE
 * file-type associations in step with the extensions those loaders handle. The list is built on
 * first access and dropped on dispose, in tests, or when the VFS listener sees a change under the
 * scripts directory; a filesystem change also schedules a debounced association update.
 * Associations persists a case-insensitive extension set, recomputes it from loaders chosen by the
 * open-detected-tables setting, and fires a file-type change only when the set differs.
 * DataFileType claims files whose extension is in that set and whose name maps to no other known
 * type.
 */
package com.intellij.grid.scripting.impl

import com.intellij.database.DataGridBundle
import com.intellij.database.extensions.LoaderScripts
import com.intellij.database.loaders.DataLoader
import com.intellij.grid.scripting.impl.ScriptedTableFileEditorProvider.OpenDetectedTables
import com.intellij.grid.scripting.impl.ScriptedTableFileEditorProvider.OpenDetectedTables.ALL
import com.intellij.grid.scripting.impl.ScriptedTableFileEditorProvider.OpenDetectedTables.NONE
import com.intellij.grid.scripting.impl.ScriptedTableFileEditorProvider.OpenDetectedTables.TABLE_FIRST_FORMATS
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.fileTypes.FileTypes
import com.intellij.openapi.fileTypes.ex.FileTypeIdentifiableByVirtualFile
import com.intellij.openapi.fileTypes.ex.FileTypeManagerEx
import com.intellij.openapi.options.advanced.AdvancedSettingsChangeListener
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.util.concurrency.SynchronizedClearableLazy
import com.intellij.util.containers.CollectionFactory
import com.intellij.util.xmlb.annotations.Tag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.TestOnly
import java.nio.file.Path
import javax.swing.Icon
import kotlin.time.Duration.Companion.milliseconds

@Service(Service.Level.APP)
class DataLoaderManager : Disposable {
  /**
   * Built on the first get() with one ScriptedDataLoader per script file; drop() clears it, so the
   * next get() rescans the scripts.
   */
  private val allLoaders = SynchronizedClearableLazy {
    LoaderScripts.getScriptFiles().map { ScriptedDataLoader(it) }
  }

  init {
    updateAssociations()

    // A failure here is only logged, so the service is still constructed and loaders still work.
    try {
      initConfig(grapeDir)
    }
    catch (th: Throwable) {
      logger.warn(th)
    }
  }

  override fun dispose() {
    dropLoaders()
  }

  @TestOnly
  fun cleanup() {
    dropLoaders()
  }

  @TestOnly
  fun flush() = runBlockingMaybeCancellable {
    dropLoaders()

    service<Associations>().updateAssociations()
  }

  private fun updateAssociations() = service<Associations>().scheduleUpdate()

  fun getDataLoaders(): List<DataLoader> = allLoaders.get()

  /**
   * Returns null, not an empty list, when no loaders exist, so updateAssociations keeps the stored
   * set; NONE returns an empty list, which clears it. With TABLE_FIRST_FORMATS and three loaders
   * of which one is table-first, one loader is returned.
   */
  fun getDataLoadersToAssociate(setting: OpenDetectedTables): List<DataLoader>? = when (setting) {
    NONE -> emptyList()
    else -> {
      val all = getDataLoaders()
      if (all.isEmpty()) {
        null
      }
      else if (setting == ALL) {
        all
      }
      else all.filter { it.isTableFirstFormat }
    }
  }

  fun getDataLoader(id: String): DataLoader? = getDataLoaders().find { it.id == id }

  /**
   * Returns the first accepting loader in script-file order; with tableFirstOnlyFormats set,
   * loaders that are not table-first are skipped.
   */
  fun findDataLoader(file: VirtualFile, tableFirstOnlyFormats: Boolean): DataLoader? {
    return getDataLoaders().find {
      it.isSuitable(file) && (!tableFirstOnlyFormats || it.isTableFirstFormat)
    }
  }

  @ApiStatus.Internal
  fun onFsChanged() {
    dropLoaders()
    updateAssociations()
  }

  private fun dropLoaders() {
    // Loaders that were never built have nothing to clean up.
    val loaders = allLoaders.valueIfInitialized ?: return
    // Dropped before cleanup, so a concurrent get() builds a fresh list instead of returning
    // loaders being cleaned.
    allLoaders.drop()

    // Each failure is collected rather than thrown, so one bad loader does not stop the others;
    // all are reported as suppressed exceptions of a single warning.
    val errors = loaders.mapNotNull { runCatching { it.cleanup() }.exceptionOrNull() }
    if (errors.isNotEmpty()) {
      val e = RuntimeException("Errors on cleanup")
      errors.forEach(e::addSuppressed)
      logger.warn(e)
    }

  }

  class SettingListener : AdvancedSettingsChangeListener {
    override fun advancedSettingChanged(id: String, oldValue: Any, newValue: Any) {
      if (id == "database.import.open.detected.tables") {
        service<Associations>().scheduleUpdate()
      }
    }
  }

  @Service(Service.Level.APP)
  @com.intellij.openapi.components.State(name = "ScriptedLoadersAssociations", storages = [Storage("csvSettings.xml")], category = SettingsCategory.TOOLS)
  internal class Associations(cs: CoroutineScope) : PersistentStateComponent<Associations.State> {
    private val state = State()

    /**
     * One buffered slot with DROP_OLDEST means tryEmit never fails and a burst of requests
     * collapses into one pending signal.
     */
    private val updates = MutableSharedFlow<Unit>(1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    class State {
      @Tag
      val extensions = CollectionFactory.createCaseInsensitiveStringSet()

      // Comparison is case-insensitive because containsAll uses the case-insensitive set.
      fun extensionsEqual(o: Collection<String>): Boolean {
        return extensions.size == o.size && extensions.containsAll(o)
      }
    }

    init {
      cs.launch {
        // An update runs only after 300 ms without new requests, and collectLatest cancels a
        // running update when another arrives.
        @OptIn(FlowPreview::class)
        updates.debounce(300.milliseconds).collectLatest { updateAssociations() }
      }
    }

    override fun getState(): State {
      // Serialization gets a snapshot copied under the lock, not the live set that updates mutate.
      val copy = State()
      synchronized(state) {
        copy.extensions.addAll(state.extensions)
      }
      return copy
    }

    @ApiStatus.Internal
    override fun noStateLoaded() {
      // With nothing saved, the defaults for the current setting are used, e.g.
      // TABLE_FIRST_FORMATS gives parquet, xls, xlsx and shp.
      val setting = OpenDetectedTables.getOpenDetectedTablesSetting()
      synchronized(state) {
        state.extensions.clear()
        state.extensions.addAll(getDefaultExtensions(setting))
      }
    }

    override fun loadState(newState: State) {
      synchronized(state) {
        state.extensions.clear()
        state.extensions.addAll(newState.extensions)
      }

      val setting = OpenDetectedTables.getOpenDetectedTablesSetting()

      // Any saved set that differs from the defaults triggers a recompute from the actual loaders.
      if (!newState.extensionsEqual(getDefaultExtensions(setting))) {
        // update associations if they are not compatible with the current setting
        scheduleUpdate()
      }
    }

    fun contains(ext: String?): Boolean {
      return synchronized(state) { ext != null && state.extensions.contains(ext) }
    }

    fun scheduleUpdate() {
      updates.tryEmit(Unit)
    }

    suspend fun updateAssociations() {
      // compute a new state
      val instance = getInstance()
      val setting = OpenDetectedTables.getOpenDetectedTablesSetting()
      val dataLoaders = instance.getDataLoadersToAssociate(setting) ?: return
      val extensions = CollectionFactory.createCaseInsensitiveStringSet()
      dataLoaders.forEach {
        // A loader's "shp" extension is stored as "zip"; all other extensions are kept as they
        // are.
        extensions.addAll(it.associatedExtensions.asSequence().map { ext ->
          when (ext) {
            "shp" -> "zip"
            else -> ext
          }
        })
      }

      // compare extensions and try to do an update
      synchronized(state) {
        // An unchanged set returns here, so no file-type change is fired.
        if (state.extensionsEqual(extensions)) return
        state.extensions.clear()
        state.extensions += extensions
      }

      edtWriteAction {
        // The empty change block, run in a write action on the EDT, makes the file-type manager
        // reassess files, which calls isMyFileType against the new set.
        FileTypeManagerEx.getInstanceEx().makeFileTypesChange("new associations from DataLoaderManager") {}
      }
    }
  }

  object DataFileType : FileTypeIdentifiableByVirtualFile {
    override val name: String
      get() = "Data File"

    override val displayName: String
      get() = DataGridBundle.message("filetype.tabular.data.description")

    override val description: String
      get() = DataGridBundle.message("filetype.tabular.data.description")

    override val defaultExtension: String
      get() = ""

    override val icon: Icon
      get() = AllIcons.Nodes.DataTables

    override val isBinary: Boolean
      get() = true

    override val isReadOnly: Boolean
      get() = false

    override fun isMyFileType(file: VirtualFile): Boolean {
      // A file is claimed only if its extension is associated and its name matches no registered
      // type; for example, data.json stays JSON when a JSON type is registered.
      if (!hasScriptLoader(file)) return false

      val fileType = FileTypeRegistry.getInstance().getFileTypeByFileName(file.name)
      return fileType == FileTypes.UNKNOWN
    }

    fun hasScriptLoader(file: VirtualFile): Boolean {
      val ext = file.extension
      return service<Associations>().contains(ext)
    }
  }

  class VfsListener : AsyncFileListener {
    /**
     * The trailing slash stops a sibling directory with the same name prefix from matching.
     */
    private val rootPath = LoaderScripts.getScriptsDirectoryWithoutUnpack()?.let { "$it/" }

    override fun prepareChange(events: List<VFileEvent>): AsyncFileListener.ChangeApplier? {
      val rootPath = rootPath ?: return null
      // Events outside the scripts directory need no reload, so no applier is returned.
      if (events.none { it.path.startsWith(rootPath) }) return null

      return object : AsyncFileListener.ChangeApplier {
        /**
         * Reloading after the VFS change is applied lets the rescan see the new or removed script
         * files.
         */
        override fun afterVfsChange() {
          service<DataLoaderManager>().onFsChanged()
        }
      }
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(): DataLoaderManager = service()

    fun getDefaultExtensions(setting: OpenDetectedTables): List<String> {
      return when (setting) {
        ALL -> listOf("parquet", "json", "xls", "xlsx", "shp")
        TABLE_FIRST_FORMATS -> listOf("parquet", "xls", "xlsx", "shp")
        NONE -> emptyList()
      }
    }

    internal val grapeDir: Path
      get() = PathManager.getSystemDir().resolve("grape")
  }
}
