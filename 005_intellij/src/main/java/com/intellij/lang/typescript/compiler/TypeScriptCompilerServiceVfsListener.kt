/*
 * Turns local file system events into work for the TypeScript compiler services of every open
 * project. prepareChange scans an event batch and collects changed TypeScript files, changed
 * config files and flags that ask for a full cache clean or a library refresh. The real work runs
 * in the returned applier's afterVfsChange, after the events are applied. There, afterProcessing
 * picks one of three actions for each project: a full clean, clean commands for each changed
 * config, or a library update. It then hands that project's changed content files to each created
 * service that claims them.
 */
package com.intellij.lang.typescript.compiler

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptServiceCommandClean
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigFileType
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigLibraryUpdater
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigServiceImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.util.ArrayUtil
import com.intellij.util.SmartList
import com.intellij.util.containers.MultiMap
import com.intellij.util.execution.ParametersListUtil
import java.util.function.Consumer

class TypeScriptCompilerServiceVfsListener : AsyncFileListener {

  /**
   * Only local file system events count. Results build up in mutable locals and are copied to vals
   * below, so the applier closure captures fixed values. An applier is returned even when nothing
   * matched, and afterProcessing then returns early.
   */
  override fun prepareChange(events: List<VFileEvent>): AsyncFileListener.ChangeApplier? {
    // store files
    var fileWithChangedContent: MutableList<UpdateFileInfo>? = null
    var cleanAllCache = false
    var updateLibraries = false
    var changedConfigs: MutableCollection<VirtualFile>? = null
    var findTsFilesInCreatedDirectory = false
    var createdFiles: MutableList<VFileCreateEvent>? = null

    for (event in events) {
      ProgressManager.checkCanceled()
      if (event.fileSystem !is LocalFileSystem) continue

      val file = event.file
      if (file == null) {
        // A null file means the target does not exist yet, as with a create event. A created
        // directory with unknown children asks for a library update. A created TypeScript file is
        // kept so its VirtualFile can be resolved after the change.
        if (event is VFileCreateEvent && event.isDirectory && event.children == null) {
          updateLibraries = true
        }
        else if (event is VFileCreateEvent && !event.isDirectory && TypeScriptUtil.isTypeScriptFile(event.path)) {
          findTsFilesInCreatedDirectory = true
          createdFiles = createdFiles ?: SmartList()
          createdFiles.add(event)
        }
        continue
      }

      val isAddRemoveMove = event is VFileDeleteEvent || event is VFileMoveEvent || event is VFileCopyEvent
      // Deleting, moving or copying a generated file or any directory forces a full clean and
      // skips the per-file handling for that event.
      if (isAddRemoveMove && (file.getUserData(JSLanguageServiceQueue.Holder.GENERATED_FILE_MARKER) == true || (file.isDirectory))) {
        cleanAllCache = true
        continue
      }
      if (file.isDirectory) continue

      val fileName = file.nameSequence
      if (TypeScriptUtil.isTypeScriptFile(fileName)) {
        logTypeScriptEvent(event, file)
        // Create, copy and move events also set this flag, which leads to a full clean when
        // hasConfigParameter is true. Delete events only get logged, because
        // fillCreateAndChangeFiles adds nothing for them.
        findTsFilesInCreatedDirectory = findTsFilesInCreatedDirectory || event is VFileCreateEvent || event is VFileCopyEvent || event is VFileMoveEvent

        fileWithChangedContent = fileWithChangedContent ?: SmartList()
        fillCreateAndChangeFiles(fileWithChangedContent, event)
      }
      else if (isConfigFile(fileName)) {
        // A set, so a config that shows up several times in one batch is handled once.
        changedConfigs = changedConfigs ?: HashSet()
        changedConfigs.add(file)
      }
    }

    val filesToProcess: MutableList<UpdateFileInfo> = fileWithChangedContent ?: SmartList()
    val created: List<VFileCreateEvent> = createdFiles ?: emptyList()
    val configs: Collection<VirtualFile> = changedConfigs ?: emptyList()
    val clean = cleanAllCache
    val findTs = findTsFilesInCreatedDirectory
    val libraries = updateLibraries

    // The work is done in the ChangeApplier after the events are applied, so created files can be
    // resolved and services see the new content.
    return object : AsyncFileListener.ChangeApplier {
      override fun afterVfsChange() {
        // Created files are resolved only now, because event.file exists only after the change.
        // Events whose file is still null add nothing.
        for (event in created) {
          fillCreateAndChangeFiles(filesToProcess, event)
        }
        afterProcessing(
          filesToProcess = filesToProcess,
          changedConfigs = configs,
          cleanAllCache = clean,
          findTsFilesInCreatedDirectory = findTs,
          updateLibraries = libraries
        )
      }
    }
  }

  private fun afterProcessing(
    filesToProcess: List<UpdateFileInfo>,
    changedConfigs: Collection<VirtualFile>,
    cleanAllCache: Boolean,
    findTsFilesInCreatedDirectory: Boolean,
    updateLibraries: Boolean,
  ) {
    // findTsFilesInCreatedDirectory on its own does not get past this check.
    if (changedConfigs.isEmpty() && !cleanAllCache && !updateLibraries && filesToProcess.isEmpty()) {
      return
    }

    val projects = ProjectManager.getInstance().openProjects
    for (project in projects) {
      val settings = TypeScriptCompilerSettings.getSettings(project)

      val fileIndex = ProjectFileIndex.getInstance(project)

      when {
        // The branches exclude each other in this order. For example, a batch with a deleted
        // directory and an edited config file sends only a clean(true) and skips afterUpdate.
        cleanAllCache || (findTsFilesInCreatedDirectory && hasConfigParameter(settings)) -> {
          sendCleanCommandToCompiler(project, TypeScriptServiceCommandClean(true))
        }

        !changedConfigs.isEmpty() -> {
          for (config in changedConfigs) {
            // A config outside this project's content gets no clean command, but afterUpdate still
            // receives the whole collection.
            if (fileIndex.isInContent(config)) {
              sendCleanCommandToCompiler(project,
                                         TypeScriptServiceCommandClean(TypeScriptCompilerConfigUtil.getConfigIdByConfig(
                                           config)))
            }
          }

          val service = TypeScriptConfigService.Provider.get(project)
          if (service is TypeScriptConfigServiceImpl) {
            service.afterUpdate(changedConfigs)
          }
        }

        updateLibraries -> {
          project.service<TypeScriptConfigLibraryUpdater>().queueToUpdate()
        }
      }

      // The file list is filtered separately for each project, by that project's content.
      if (filesToProcess.isNotEmpty()) {
        val projectFiles = filesToProcess.filter { fileIndex.isInContent(it.file) }
        processVfsChangesForFiles(project, projectFiles)
      }
    }
  }

  private fun logTypeScriptEvent(event: VFileEvent, file: VirtualFile) {
    if (JSLanguageServiceQueue.Holder.LOGGER.isDebugEnabled) {
      JSLanguageServiceQueue.Holder.LOGGER.debug("TypeScript Vfs Events Processing: ${event::class.java} file $file ${event.requestor}")
    }
  }

  private fun isConfigFile(fileNameSequence: CharSequence): Boolean {
    // A cheap suffix test runs before the file type lookup.
    if (!fileNameSequence.endsWith(".json")) return false
    return FileTypeManager.getInstance().getFileTypeByFileName(fileNameSequence) is TypeScriptConfigFileType
  }

  /**
   * Returns true when the service is not used. Otherwise it returns true only if the default
   * service options, parsed as a command line, contain an argument listed in CONFIG_PARAMS. Empty
   * options give false.
   */
  private fun hasConfigParameter(settings: TypeScriptCompilerSettings): Boolean {
    if (!settings.useService()) {
      return true
    }

    val params = settings.getDefaultServiceOptions()
    if (StringUtil.isEmpty(params)) {
      return false
    }

    for (s in ParametersListUtil.parse(params!!)) {
      if (!StringUtil.isEmpty(s) && ArrayUtil.contains(s, TypeScriptLanguageServiceUtil.CONFIG_PARAMS)) {
        return true
      }
    }

    return false
  }

  /**
   * A content change adds the file with false, and a create, copy or move adds it with true. Other
   * events, and events without a file, add nothing.
   */
  private fun fillCreateAndChangeFiles(filesToUpdateState: MutableList<in UpdateFileInfo>, event: VFileEvent) {
    val file = event.file ?: return
    when (event) {
      is VFileContentChangeEvent -> {
        filesToUpdateState.add(UpdateFileInfo(file, false))
        return
      }
      is VFileCreateEvent, is VFileCopyEvent, is VFileMoveEvent -> {
        filesToUpdateState.add(UpdateFileInfo(file, true))
        return
      }
    }
  }

  /**
   * Must run with read access, which the assert checks. Updates are grouped per service in a
   * MultiMap, so each service gets one batch call. A file can reach several services.
   */
  private fun processVfsChangesForFiles(project: Project, files: List<UpdateFileInfo>) {
    ApplicationManager.getApplication().assertReadAccessAllowed()
    if (project.isDisposed || files.isEmpty()) return

    val map = MultiMap.create<TypeScriptCompilerService, UpdateFileInfo>()
    for(update in files) {
      val file = update.file

      // skip invalid files
      if (!file.isValid) continue

      processForServices(project, Consumer { service ->
        if (service.isServiceCreated() && service.isServiceForFile(file)) {
          map.putValue(service, update)
        }
      })
    }

    for ((service, toProcess) in map.entrySet()) {
      service.processVfsChangesForFiles(toProcess)
    }
  }

  /**
   * Only services that are already created get the command; none is started for it.
   */
  private fun sendCleanCommandToCompiler(project: Project, command: TypeScriptServiceCommandClean) {
    processForServices(project, Consumer { service ->
      if (service.isServiceCreated()) {
        service.sendCleanCommandToCompiler(command)
      }
    })
  }

  /**
   * Does nothing for a disposed project.
   */
  private fun processForServices(project: Project, consumer: Consumer<in TypeScriptCompilerService>) {
    if (project.isDisposed) return

    TypeScriptServiceHolder.getCompilerServicesForProject(project).forEach(consumer::accept)
  }
}
