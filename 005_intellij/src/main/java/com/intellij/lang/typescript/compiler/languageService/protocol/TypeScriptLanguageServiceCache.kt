/*
 * Keeps track of which files and external config projects the TypeScript language service already
 * holds, and turns each outgoing command into the protocol object that brings the server up to
 * date. updateCacheAndGetServiceObject dispatches on the command type. Open, close and bulk-update
 * commands are computed inside a non-blocking read action, which returns a
 * ServiceObjectWithCacheUpdate: the object to send plus a list of queued Runnables. Those
 * Runnables change the shared concurrent sets and map only after the computation finishes without
 * cancellation, so a cancelled or null computation leaves the cache unchanged. The stored per-file
 * text and metrics are what later change commands are measured against.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.lang.javascript.service.JSLanguageServiceDefaultCacheData
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.javascript.service.getTolerableTextChange
import com.intellij.lang.javascript.service.isOutdatedTextDocumentAllowed
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceRequest
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptChangeCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptChangeRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCloseEditorCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCloseExternalProjectRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandSetRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandWithArguments
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompositeCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompositeRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileObject
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileWithConfigArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptLanguageServiceUpdateCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenEditorCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenExternalProjectRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptReloadFileCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptReloadProjectsCommand
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.openapi.editor.Document
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiManager
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.SmartList
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.containers.CollectionFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Supplier
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
open class TypeScriptLanguageServiceCache(protected val myProject: Project) : JSLanguageServiceDefaultCacheData() {
  /**
   * Holds, for each file the server has, what was last sent: path, timestamp, length, line data
   * and text. Its keys decide whether a file in a bulk update is opened, changed or closed. Its
   * values supply the old length and line data for change commands.
   */
  protected val myUpdateFiles: MutableMap<VirtualFile, LastUpdateInfo> = ConcurrentHashMap()
  /**
   * Files opened through explicit open-editor commands. getFilesToClose never closes these, even
   * when a bulk update leaves them out.
   */
  protected val myOpenedFilesByEvent: MutableSet<VirtualFile> = ConcurrentCollectionFactory.createConcurrentSet<VirtualFile>()

  /**
   * inner set of external configs (in this cache)
   */
  private val myExternalConfigs: MutableSet<VirtualFile> = ConcurrentCollectionFactory.createConcurrentSet<VirtualFile>()

  /**
   * inner set of not saved vfs files because they are already changed by VFS
   */
  private val myVfsChangedFiles: MutableSet<VirtualFile> = ConcurrentCollectionFactory.createConcurrentSet<VirtualFile>()

  /**
   * A composite command is handled by recursing into each nested command. A null result drops that
   * command, a set request is flattened into its entries, and any other object is paired with the
   * command that produced it. If nothing remains, the composite yields null and nothing is sent.
   */
  override fun updateCacheAndGetServiceObject(input: JSLanguageServiceCommand): JSLanguageServiceObject? {
    return when (input) {
      is TypeScriptLanguageServiceUpdateCommand -> {
        computeInNonBlockingReadAction {
          getUpdateFilesServiceObject(input)
        }
      }

      is TypeScriptCompositeCommand -> {
        val list = input.nestedCommands.flatMap {
          when (val res = updateCacheAndGetServiceObject(it)) {
            null -> emptyList()
            is TypeScriptCommandSetRequest -> {
              // Each entry's value goes in the command position and its key in the object
              // position, the same order the non-set branch below uses.
              res.nestedRequests.map { nestedEntry ->
                JSLanguageServiceRequest(nestedEntry.value, nestedEntry.key, -1, -1)
              }
            }
            else -> {
              listOf(JSLanguageServiceRequest(it, res, -1, -1))
            }
          }
        }.takeIf {
          it.isNotEmpty()
        }
        list?.let { TypeScriptCompositeRequest(it) }
      }

      is JSLanguageServiceSimpleCommand -> {
        when (input) {
          is TypeScriptOpenEditorCommand -> {
            computeInNonBlockingReadAction {
              refreshAndGetOpenEditorCommand(input)
            }
          }

          is TypeScriptCloseEditorCommand -> {
            computeInNonBlockingReadAction {
              refreshAndGetCloseEditorCommand(input)
            }
          }

          is TypeScriptReloadFileCommand -> {
            val file = input.file
            if (myOpenedFilesByEvent.contains(file) || myUpdateFiles.containsKey(file)) {
              // the file is already tracked by this cache
              null
            } else {
              // A reload for a file that this cache does not track is passed through unchanged.
              input.toSerializableObject()
            }
          }

          else -> input.toSerializableObject()
        }
      }
      else -> null
    }
  }

  /**
   * Builds the close-editor object. Dropping the file from myOpenedFilesByEvent is always queued,
   * and if the file is not in myUpdateFiles nothing is sent. Otherwise the file is also dropped
   * from myUpdateFiles. When its config has a non-standard name, was opened as an external project
   * by this cache, and no other open or updated file still uses it, a close-external-project
   * request is sent together with the close command, and the config is forgotten.
   */
  @RequiresReadLock
  fun refreshAndGetCloseEditorCommand(input: JSLanguageServiceSimpleCommand): ServiceObjectWithCacheUpdate {
    val fileToClose = (input as TypeScriptCloseEditorCommand).file
    val cacheUpdates = ArrayList<Runnable>()

    cacheUpdates.add(Runnable { myOpenedFilesByEvent.remove(fileToClose) })
    if (!myUpdateFiles.containsKey(fileToClose)) {
      return ServiceObjectWithCacheUpdate(null, cacheUpdates)
    }

    cacheUpdates.add(Runnable { myUpdateFiles.remove(fileToClose) })

    val config = getConfigForFile(fileToClose)
    if (TypeScriptConfigUtil.isNonStandardName(config) && myExternalConfigs.contains(config!!.configFile)) {
      val configFile = config.configFile
      val name = JSLanguageServiceUtil.normalizeNameAndPath(configFile)
      if (name != null) {
        // The closing file is excluded because its queued removal from myUpdateFiles has not run
        // yet. Example: a.ts and b.ts share a custom config; closing a.ts still finds that config
        // through b.ts, so only the plain close command is sent.
        val openOrUpdatedFiles = HashSet<VirtualFile>().apply {
          addAll(myUpdateFiles.keys)
          addAll(myOpenedFilesByEvent)
          remove(fileToClose)
        }
        val configs = getNonStandardConfigsForFiles(openOrUpdatedFiles)
        if (!configs.contains(configFile)) {
          cacheUpdates.add(Runnable {
            myExternalConfigs.remove(configFile)
          })

          return ServiceObjectWithCacheUpdate(TypeScriptCommandSetRequest(listOf(
            TypeScriptCloseExternalProjectRequest(name),
            input
          )), cacheUpdates)
        }
      }
    }

    // Reached when the file is tracked but no external project needs closing.
    return ServiceObjectWithCacheUpdate((input as TypeScriptCloseEditorCommand).toSerializableObject(), cacheUpdates)
  }

  protected fun getConfigForFile(virtualFile: VirtualFile): TypeScriptConfig? {
    return TypeScriptConfigUtil.getConfigForFile(myProject, virtualFile)
  }

  /**
   * Builds the open-editor object. Adding the file to myOpenedFilesByEvent is always queued. For
   * an untracked file, a LastUpdateInfo is built from the command's own metrics and content. The
   * resulting set holds, in order: an optional reload of the file's config project, an optional
   * open of an external project, and the open command itself.
   */
  @RequiresReadLock
  fun refreshAndGetOpenEditorCommand(input: JSLanguageServiceSimpleCommand): ServiceObjectWithCacheUpdate {
    val file = (input as TypeScriptOpenEditorCommand).file
    val cacheUpdates = ArrayList<Runnable>()
    cacheUpdates.add(Runnable { myOpenedFilesByEvent.add(file) })
    if (myUpdateFiles.containsKey(file)) {
      // the file is already tracked from a previous update
      return ServiceObjectWithCacheUpdate(null, cacheUpdates)
    }
    val path = JSLanguageServiceUtil.normalizeNameAndPath(file)
    // The stored text is the open arguments' fileContent only when the arguments are
    // TypeScriptOpenRequestArgs; otherwise it is null, and the change filter in the bulk update
    // then never skips a change for this file.
    val info = LastUpdateInfo(path,
                              input.timestamp,
                              input.contentLength,
                              input.lineCount,
                              input.lastLineStartOffset,
                              (input.arguments as? TypeScriptOpenRequestArgs)?.fileContent
    )
    cacheUpdates.add(Runnable {
      myUpdateFiles[file] = info
    })

    val config = getConfigForFile(file)
    val commands = SmartList<JSLanguageServiceCommand>()
    // A reload of the config project is put first when the VFS has marked the file as changed, or
    // when the command carries zero content and the file's VFS timestamp is less than 2500 ms old.
    // The VFS mark is then cleared.
    if (file in myVfsChangedFiles ||
        input.contentLength == 0L && System.currentTimeMillis() - file.timeStamp < 2500) {
      commands.add(createReloadCommand(config))

      cacheUpdates.add(Runnable {
        myVfsChangedFiles.remove(file)
      })
    }

    if (TypeScriptConfigUtil.isNonStandardName(config)) {
      val configFile = config!!.configFile
      val name = JSLanguageServiceUtil.normalizeNameAndPath(configFile)
      if (name != null) {
        (input.arguments as TypeScriptFileWithConfigArgs).projectFileName = LocalFilePath.createNotNull(name)
        // An external project is opened only the first time a file under that config is opened;
        // later files reuse it.
        if (configFile !in myExternalConfigs) {
          cacheUpdates.add(Runnable {
            myExternalConfigs.add(configFile)
          })
          commands.add(TypeScriptOpenExternalProjectRequest(name))
        }
      }
    }

    commands.add(input)

    return ServiceObjectWithCacheUpdate(TypeScriptCommandSetRequest.createSet(commands), cacheUpdates)
  }

  /**
   * Pairs an object to send with deferred cache changes. executeUpdates runs the changes in list
   * order and then returns the object, which is null when only the cache changes.
   */
  class ServiceObjectWithCacheUpdate(private val myObject: JSLanguageServiceObject?, private val myUpdates: List<Runnable>) {
    fun executeUpdates(): JSLanguageServiceObject? {
      for (update in myUpdates) {
        update.run()
      }
      return myObject
    }
  }

  /**
   * Snapshot of what the server holds for one file. myLastText is the document text before
   * line-separator conversion, while length and line data are computed from the converted text.
   * Timestamp -1 is used when none was supplied, and getFilesToChange never treats it as
   * unchanged.
   */
  class LastUpdateInfo(val myLastPath: String?, val myTimestamp: Long,
                       val myContentLength: Long, val myLineCount: Int,
                       val myLastLineStartOffset: Int, val myLastText: CharSequence?) {

    /**
     * Copies every field except the path; used when a renamed file is reopened under its new path.
     */
    constructor(toCopy: LastUpdateInfo, newPath: String) : this(newPath,
                                                                toCopy.myTimestamp,
                                                                toCopy.myContentLength,
                                                                toCopy.myLineCount,
                                                                toCopy.myLastLineStartOffset,
                                                                toCopy.myLastText)
  }

  /**
   * Reconciles a bulk update's changed-files map with myUpdateFiles. Untracked files in the
   * command are opened, tracked files with new timestamps are changed, and tracked files missing
   * from both the command and the event-opened set are closed. Files whose normalized path changed
   * are closed under the old path and reopened under the new one. External projects are then
   * opened or closed to match the configs still in use.
   */
  @RequiresReadLock
  private fun getUpdateFilesServiceObject(command: TypeScriptLanguageServiceUpdateCommand): ServiceObjectWithCacheUpdate {
    val currentChangedFiles = command.myChangedFilesToTimeStamp
    val unsavedContents = command.myUnsavedFilesContent

    val currentFiles: Set<VirtualFile> = currentChangedFiles.keys
    // A file is closed when the command leaves it out and it was not opened by an event.
    val filesToClose: Set<VirtualFile> = getFilesToClose(currentFiles)
    val cacheUpdates: MutableList<Runnable> = ArrayList()
    val filesToOpen = getFilesToOpen(currentChangedFiles)
    val changedFiles = getFilesToChange(currentChangedFiles, filesToOpen)
    val toUpdateCache: MutableMap<VirtualFile, LastUpdateInfo> = HashMap()
    // A new file is opened and tracked only when the command supplies its unsaved content; files
    // without content are neither opened nor recorded.
    val toOpen = filesToOpen.asSequence()
      .filter { el: VirtualFile -> !filesToClose.contains(el) && unsavedContents.containsKey(el) }
      .map { el: VirtualFile ->
        val document = unsavedContents.get(el)!!
        val newTimestamp = currentChangedFiles.get(el)
        val text = getPreprocessedDocumentText(el, document)
        val value = createLastUpdateInfo(el, text, document.immutableCharSequence, newTimestamp ?: -1)
        toUpdateCache[el] = value
        // projectFileName stays null when no PSI file is found.
        val projectFileName = PsiManager.getInstance(myProject).findFile(el)?.let { TypeScriptConfigUtil.getNonStandardProjectFileName(it) }
        createOpenCommand(el, value, text, projectFileName, newTimestamp ?: -1)
      }
      .toList()
    val toCloseByRename = ArrayList<TypeScriptCloseEditorCommand>()
    val toOpenByRename = ArrayList<TypeScriptOpenEditorCommand>()
    val filesToCloseByRename = HashSet<VirtualFile>()
    val configsToReload = HashSet<TypeScriptConfig>()
    val filesToOpenByRename = HashSet<VirtualFile>()
    for ((file, storedInfo) in myUpdateFiles.entries) {
      // Normalized paths are cached per project in a weak map that is dropped on any VFS structure
      // change. Repeated updates therefore reuse paths until a rename or move happens.
      val fileNameCache = CachedValuesManager.getManager(myProject).getCachedValue(myProject) {
        CachedValueProvider.Result.create(
          CollectionFactory.createConcurrentWeakMap<VirtualFile, String?>(),
          VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS)
      }

      val newPath = fileNameCache.computeIfAbsent(file) { JSLanguageServiceUtil.normalizeNameAndPath(it) }
      val oldPath = storedInfo.myLastPath
      // A null new path leaves the file alone. On a real path change the file is always closed
      // under its old path. Unless the file is being opened or closed anyway, it is reopened under
      // the new path with the same metrics, and its config is queued for reload.
      if (newPath != null && newPath != oldPath) {
        toCloseByRename.add(createCloseCommand(file, oldPath))
        filesToCloseByRename.add(file)
        if (!filesToOpen.contains(file) && !filesToClose.contains(file)) {
          // Prefers info already computed for this file earlier in the same update over the stored
          // entry.
          val info = toUpdateCache[file] ?: storedInfo
          val newInfo = LastUpdateInfo(info, newPath)

          val document = unsavedContents[file]
          // The reopen carries null text when the command has no unsaved content for the file.
          val text = document?.let { getPreprocessedDocumentText(file, it) }
          val config = getConfigForFile(file)
          val projectFileName = TypeScriptConfigUtil.getNonStandardProjectFileName(config)
          toOpenByRename.add(createOpenCommand(file, newInfo, text, projectFileName, newInfo.myTimestamp))
          toUpdateCache[file] = newInfo
          filesToOpenByRename.add(file)
          if (config != null) {
            configsToReload.add(config)
          }
        }
      }
    }
    // Files being closed, or reopened after a rename, get no change command; the reopen already
    // carries their state.
    val toChange = changedFiles.asSequence()
      .filter { el: VirtualFile -> !filesToClose.contains(el) && !filesToOpenByRename.contains(el) }
      .map { file: VirtualFile ->
        val document = unsavedContents.get(file)!!
        Pair(file, document.immutableCharSequence)
      }
      .filter { (file: VirtualFile, newDocumentText: CharSequence) ->
        val oldText = myUpdateFiles[file]?.myLastText ?: return@filter true
        // A change is skipped when the caller allows outdated text and the difference between the
        // text last sent and the current document is tolerable; the stored text is then kept, so
        // later diffs are still measured against what the server actually holds.
        val isOutdatedTextDocumentAllowed = isOutdatedTextDocumentAllowed() && getTolerableTextChange(oldText, newDocumentText) != null
        !isOutdatedTextDocumentAllowed
      }
      .map { (file: VirtualFile, newDocumentText: CharSequence) ->
        val newText = preprocessDocumentText(file, newDocumentText)
        // The old length and line data describe the text the server holds now; together with the
        // new converted text they form the change arguments.
        val info = myUpdateFiles[file]!!
        val newTimestamp = currentChangedFiles[file]!!

        val value = createLastUpdateInfo(file, newText, newDocumentText, newTimestamp)
        toUpdateCache[file] = value

        TypeScriptChangeCommand(TypeScriptChangeRequestArgs.build(
          file,
          newText,
          info.myContentLength,
          info.myLineCount,
          info.myLastLineStartOffset
        ))
      }
      .toList()
    // Renamed files already got a close command under their old path, so they are skipped here.
    val toClose = filesToClose.asSequence()
      .filter { el ->
        !filesToCloseByRename.contains(el)
      }
      .map { el ->
        val filePath = JSLanguageServiceUtil.normalizeNameAndPath(el)
        createCloseCommand(el, filePath)
      }
      .toList()

    // The new map is built now but swapped in only by a queued Runnable, which clears the live map
    // and refills it.
    val newUpdateFiles = HashMap(myUpdateFiles)
    for (file in filesToClose) {
      newUpdateFiles.remove(file)
    }
    newUpdateFiles.putAll(toUpdateCache)

    cacheUpdates.add(Runnable {
      myUpdateFiles.clear()
      myUpdateFiles.putAll(newUpdateFiles)
    })

    // With nothing to send, null is returned, but the queued cache replacement still runs.
    if (toChange.isEmpty() && toClose.isEmpty() && toOpen.isEmpty() && toCloseByRename.isEmpty() && toOpenByRename.isEmpty()) {
      return ServiceObjectWithCacheUpdate(null, cacheUpdates)
    }

    // The needed external configs are recomputed from every file tracked after this update plus
    // the event-opened files, then diffed against myExternalConfigs.
    val openOrUpdatedFiles = HashSet(myOpenedFilesByEvent)
    openOrUpdatedFiles.addAll(newUpdateFiles.keys)
    val actualExternalConfigs = getNonStandardConfigsForFiles(openOrUpdatedFiles)
    val externalConfigCommands = getAndUpdateExternalConfigsCommand(actualExternalConfigs)
    val openExternal = externalConfigCommands.first
    val closeExternal = externalConfigCommands.second
    cacheUpdates.add(Runnable {
      myExternalConfigs.clear()
      myExternalConfigs.addAll(actualExternalConfigs)
    })
    val result = ArrayList<TypeScriptCommandWithArguments<*>>()
    // Newly opened files that the VFS marked as changed also get their config reloaded, and those
    // marks are cleared.
    configsToReload.addAll(getConfigsForReload(filesToOpen))
    cacheUpdates.add(Runnable {
      myVfsChangedFiles.removeAll(filesToOpen.intersect(myVfsChangedFiles))
    })
    // The order is: reloads, external-project opens, closes of old paths, opens, rename reopens,
    // changes, closes, and external-project closes. This way an external project is open before
    // any file that names it, and is closed only after its files.
    addReloadCommands(configsToReload, result)
    result.addAll(openExternal)
    result.addAll(toCloseByRename)
    result.addAll(toOpen)
    result.addAll(toOpenByRename)
    result.addAll(toChange)
    result.addAll(toClose)
    result.addAll(closeExternal)
    return ServiceObjectWithCacheUpdate(TypeScriptCommandSetRequest(result), cacheUpdates)
  }



  /**
   * Reads a snapshot of the VFS-changed set. Returns the config of each file to open that carries
   * a VFS mark, and drops files without a config.
   */
  private fun getConfigsForReload(filesToOpen: Collection<VirtualFile>): Collection<TypeScriptConfig> {
    val vfsFiles = HashSet(myVfsChangedFiles)
    return filesToOpen.mapNotNull { f ->
      if (f in vfsFiles) {
        getConfigForFile(f)
      }
      else {
        null
      }
    }
  }

  /**
   * The timestamp is passed separately from info, so a rename reopen can reuse the stored
   * timestamp.
   */
  protected fun createOpenCommand(
    file: VirtualFile,
    info: LastUpdateInfo,
    text: CharSequence?,
    projectFileName: String?,
    timestamp: Long
  ): TypeScriptOpenEditorCommand {
    return TypeScriptOpenEditorCommand(file, timestamp, info.myContentLength, info.myLineCount, info.myLastLineStartOffset,  text, projectFileName)
  }

  protected fun getPreprocessedDocumentText(file: VirtualFile, document: Document): CharSequence {
    val text = document.immutableCharSequence
    return preprocessDocumentText(file, text)
  }

  /**
   * Converts the text to the file's original line separators; the length and line data in
   * LastUpdateInfo are computed on this converted text.
   */
  private fun preprocessDocumentText(file: VirtualFile, text: CharSequence): CharSequence {
    return JSLanguageServiceUtil.convertLineSeparatorsToFileOriginal(myProject, text, file)
  }

  /**
   * Two set differences. Example: current {A, B} and actual {B, C} give open C and close A.
   * Configs whose path cannot be normalized produce no command.
   */
  private fun getAndUpdateExternalConfigsCommand(actualExternalConfigs: Set<VirtualFile>): Pair<Collection<TypeScriptCommandWithArguments<*>>,
    Collection<TypeScriptCommandWithArguments<*>>> {
    val toClose = HashSet(myExternalConfigs)
    toClose.removeAll(actualExternalConfigs)
    val toOpen = HashSet(actualExternalConfigs)
    toOpen.removeAll(myExternalConfigs)
    return Pair(convertToCommands(toOpen) { projectFileName -> TypeScriptOpenExternalProjectRequest(projectFileName)},
                convertToCommands(toClose) { projectFileName -> TypeScriptCloseExternalProjectRequest(projectFileName) })
  }

  /**
   * Returns the config files, not the configs, for files whose config has a non-standard name;
   * duplicates collapse into the set.
   */
  @RequiresReadLock
  private fun getNonStandardConfigsForFiles(files: Collection<VirtualFile>): Set<VirtualFile> {
    return files.asSequence().mapNotNull {
      getConfigForFile(it)
    }.filter(TypeScriptConfigUtil::isNonStandardName).map { it.configFile }.toSet()
  }

  fun removeVfsFile(file: VirtualFile) {
    myVfsChangedFiles.remove(file)
  }

  /**
   * Marks a file so that its next open, by event or by bulk update, first reloads its config
   * project.
   */
  fun addVfsFile(file: VirtualFile) {
    myVfsChangedFiles.add(file)
  }

  /**
   * Files in the command that myUpdateFiles does not track yet.
   */
  private fun getFilesToOpen(currentChangedFiles: Map<VirtualFile, Long>): Collection<VirtualFile> {
    val destination = HashSet<VirtualFile>()
    for (file in currentChangedFiles.keys) {
      if (!myUpdateFiles.containsKey(file)) {
        destination.add(file)
      }
    }
    return destination
  }

  /**
   * Keeps a tracked file only if its timestamp differs. Example: stored 100 and command 100 means
   * the file is skipped; command 100 and stored -1, or a command value of -1, means it is kept. A
   * tracked file missing from myUpdateFiles is logged and skipped.
   */
  private fun getFilesToChange(currentChangedFiles: Map<VirtualFile, Long>,
                               filesToOpen: Collection<VirtualFile>): Collection<VirtualFile> {
    val realChangedFiles = ArrayList<VirtualFile>()
    for ((file, modified) in currentChangedFiles) {

      if (filesToOpen.contains(file)) {
        continue
      }

      val lastUpdateInfo = myUpdateFiles.get(file)
      if (lastUpdateInfo == null) {
        JSLanguageServiceQueue.Holder.LOGGER.error("Incorrect cache")
        continue
      }
      val timeStamp: Long = lastUpdateInfo.myTimestamp
      if (modified >= 0 && timeStamp != -1L && modified == timeStamp) {
        continue
      }
      realChangedFiles.add(file)
    }
    return realChangedFiles
  }

  protected fun getFilesToClose(currentFiles: Set<VirtualFile>): Set<VirtualFile> {
    val destination = HashSet<VirtualFile>()
    for (file in myUpdateFiles.keys) {
      if (!currentFiles.contains(file) && !myOpenedFilesByEvent.contains(file)) {
        destination.add(file)
      }
    }
    return destination
  }

  override fun dispose() {
    myExternalConfigs.clear()
    myOpenedFilesByEvent.clear()
    myUpdateFiles.clear()
  }

  /**
   * Returns the unconverted text last sent to the server, or null if the file is untracked or was
   * opened without content.
   */
  fun getDocumentTextMatchingTextAtServer(file: VirtualFile): CharSequence? {
    val info = myUpdateFiles[file]
    return info?.myLastText
  }

  companion object {
    @JvmStatic
    protected fun computeInNonBlockingReadAction(action: Supplier<ServiceObjectWithCacheUpdate>): JSLanguageServiceObject? {
      try {
        val update = JSLanguageServiceUtil.nonBlockingReadActionWithTimeout(action) ?: return null
        return update.executeUpdates()
      }
      catch (e: ProcessCanceledException) {
        return null
      }
    }

    private fun addReloadCommands(configsToReload: Collection<TypeScriptConfig>,
                                  result: MutableList<TypeScriptCommandWithArguments<*>>) {
      for (config in configsToReload) {
        result.add(createReloadCommand(config))
      }
    }

    private fun createReloadCommand(config: TypeScriptConfig?): TypeScriptReloadProjectsCommand {
      val args = TypeScriptFileWithConfigArgs()
      // A null config gives a reload command without a projectFileName.
      args.projectFileName = if (config != null) LocalFilePath.create(TypeScriptConfigUtil.getConfigProjectFileName(config)) else null
      return TypeScriptReloadProjectsCommand(args)
    }

    /**
     * Line data and length come from the converted text, so "a\nbc" gives a length of 4. The
     * stored text stays unconverted.
     */
    private fun createLastUpdateInfo(el: VirtualFile,
                                     text: CharSequence,
                                     unprocessedText: CharSequence,
                                     newTimestamp: Long): LastUpdateInfo {
      val lineCount = TypeScriptServerServiceImpl.getLineCountForText(text)
      val lastLineStartOffset = TypeScriptServerServiceImpl.getLastLineStartOffsetFromText(text, lineCount)
      val newContentLength = text.length.toLong()
      val path = JSLanguageServiceUtil.normalizeNameAndPath(el)
      return LastUpdateInfo(path, newTimestamp, newContentLength, lineCount, lastLineStartOffset, unprocessedText)
    }

    private fun convertToCommands(toOpen: Set<VirtualFile>,
                                  factory: (path: String) -> TypeScriptCommandWithArguments<*>): Set<TypeScriptCommandWithArguments<*>> {
      // Paths that cannot be normalized are dropped, and equal commands collapse in the returned
      // set.
      return toOpen.asSequence()
        .mapNotNull { JSLanguageServiceUtil.normalizeNameAndPath(it) }
        .map {factory(it) }
        .toSet()
    }


    /**
     * The path may be null, for example when normalizeNameAndPath fails for a file being closed.
     */
    private fun createCloseCommand(el: VirtualFile, path: String?): TypeScriptCloseEditorCommand {
      val fileObject = TypeScriptFileObject()
      fileObject.file = LocalFilePath.create(path)
      return TypeScriptCloseEditorCommand(fileObject, el)
    }
  }
}
