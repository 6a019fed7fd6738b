/*
 * Holds the state of one TypeScript language service process: it sends server events to registered
 * handlers, keeps diagnostics and project-loading progress, batches commands, tracks recently
 * changed files and checks whether the service's package.json is unchanged. processEvent reads an
 * answer's "event" property and runs each handler registered for that name on a pooled thread. The
 * handlers added in init feed projectErrors, myConfigDiagnostics or the per-project loading
 * counters. Commands pass through a 2 s merging queue, and changed files stay recorded until a 5 s
 * removal queue fires. dispose cancels both queues, clears shared collections, disposes
 * projectErrors and cancels the coroutine scope.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.service.JSAnnotationErrorsFilter
import com.intellij.lang.javascript.service.JSLanguageServiceInfoReporter
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol
import com.intellij.lang.typescript.compiler.UpdateFileInfo
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptLanguageServiceCache
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.Alarm
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.text.SemVer
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update

import java.nio.file.Paths
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer

import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TypeScriptServerState(
  private val myProject: Project,
  private val myCacheData: TypeScriptLanguageServiceCache,
  protocol: JSLanguageServiceProtocol,
  reporter: JSLanguageServiceInfoReporter,
  filter: JSAnnotationErrorsFilter,
  servicePath: String,
) : Disposable {
  /**
   * Supervisor child scope, so one failing progress coroutine does not cancel the others; it is
   * cancelled in dispose, which stops any progress still polling.
   */
  private val cs = myProject.service<TypeScriptServerServiceCoroutineScope>().cs.childScope("Scope for $servicePath", supervisor = true)

  private val myCommandQueue: MergingUpdateQueue

  /**
   * Event name to its handlers; a copy-on-write set lets processEvent iterate while new handlers
   * are registered, and adding the same handler instance twice keeps it once.
   */
  private val myEventCollector: ConcurrentMap<String, CopyOnWriteArraySet<Consumer<JSLanguageServiceAnswer>>>
  /**
   * Keyed by the system-independent config path, so callers of getConfigDiagnostics must pass that
   * form.
   */
  private val myConfigDiagnostics: ConcurrentMap<String, JSLanguageServiceAnswer?> = ConcurrentHashMap<String, JSLanguageServiceAnswer?>()
  private val myRemoveVfsEventsQueue: MergingUpdateQueue
  private val myChangedContentFiles: MutableSet<VirtualFile>

  /**
   * The package.json found at creation and its modification stamp, or -1 when none was found;
   * isServiceValid compares against both.
   */
  private val myServicePackageJsonInfo: Pair<VirtualFile?, Long>

  /**
   * Concurrent set because compiled-state flags may be set and cleared from different threads.
   */
  private val myCompiledProjects: MutableSet<String> = ContainerUtil.newConcurrentSet<String>()

  @Volatile
  private var myErrorCodeFixes: Set<String> = setOf<String>()

  val projectErrors: TypeScriptServiceProjectErrors

  @Volatile
  var languageServiceInfo: LanguageServiceInfo? = null

  @Volatile
  private var myServerVersion: String? = null

  @Volatile
  private var myProcessName = JavaScriptBundle.message("typescript.compiler.starting")

  val defaultConfig: VirtualFile?

  private val projectLoadingProgress = ConcurrentHashMap<String, AtomicInteger>()

  init {
    val packageJson = getPackageJsonFromServicePath(servicePath)
    // The stamp is taken once here, so any later edit of package.json makes isServiceValid return
    // false.
    myServicePackageJsonInfo = Pair.create<VirtualFile?, Long>(packageJson, if (packageJson != null) packageJson.modificationStamp else -1)

    myEventCollector = ConcurrentHashMap<String, CopyOnWriteArraySet<Consumer<JSLanguageServiceAnswer>>>()
    // Merges queued commands over 2000 ms, runs them on a pooled thread and is disposed together
    // with this object.
    myCommandQueue = MergingUpdateQueue(
      "TypeScript service compile queue",
      TIME_TO_MERGE_COMPILE_EVENTS_MILLS,
      true,
      null,
      this,
      null,
      Alarm.ThreadToUse.POOLED_THREAD
    )

    projectErrors = TypeScriptServiceProjectErrors(myProject, protocol, reporter, filter)

    myRemoveVfsEventsQueue = MergingUpdateQueue(
      "TypeScript service files to reload",
      TIME_TO_REMOVE_USELESS_EVENTS,
      true,
      null,
      this,
      null,
      Alarm.ThreadToUse.POOLED_THREAD
    )
    // Every add restarts the 5000 ms timer, so pending removals for all files wait until no change
    // has been queued for 5 s.
    myRemoveVfsEventsQueue.setRestartTimerOnAdd(true)

    myChangedContentFiles = ConcurrentCollectionFactory.createConcurrentSet<VirtualFile>()

    registerEventTracker(
      "configFileDiag",
      Consumer { el: JSLanguageServiceAnswer ->
        val file = el.getElement().getAsJsonObject("body").get("configFile")
        // Only a primitive configFile value is stored; e.g. "C:\p\tsconfig.json" is stored under
        // "C:/p/tsconfig.json".
        if (file != null && file.isJsonPrimitive()) {
          val string = file.getAsString()
          myConfigDiagnostics.put(FileUtil.toSystemIndependentName(string), el)
          JSLanguageServiceQueue.Holder.LOGGER.debug("Updated config diagnostics: " + el.getElement())
        }
      })

    registerEventTracker("syntaxDiag", Consumer {
      // Passes languageServiceInfo as it is when the handler runs, which may still be null.
      projectErrors.pushSyntaxErrors(it, languageServiceInfo)
    })

    registerEventTracker("semanticDiag", Consumer {
      projectErrors.pushSemanticErrors(it, languageServiceInfo)
    })

    registerEventTracker("suggestionDiag", Consumer {
      projectErrors.pushSuggestions(it, languageServiceInfo)
    })

    registerEventTracker("projectLoadingStart", Consumer {
      val projectName = getProjectName(it)
      if (projectName == null) return@Consumer

      val newCounter = AtomicInteger(0)
      // putIfAbsent returns the existing counter or null, so start and finish events for one
      // project name always share a single counter.
      val counter = projectLoadingProgress.putIfAbsent(projectName, newCounter) ?: newCounter

      // Only the move from 0 to 1 launches a progress; nested starts just count. Start, start,
      // finish, finish gives 1, 2, 1, 0, and one progress stays until 0.
      if (counter.getAndIncrement() == 0) {
        cs.launch {
          val ijProjectPathName = myProject.basePath
          val tsProjectPathName = if (ijProjectPathName != null) {
            val ijProjectPath = Paths.get(ijProjectPathName)
            val tsProjectPath = Paths.get(projectName)
            // relativize needs both paths on one file system; with base /home/p and project
            // /home/p/sub/tsconfig.json the title shows "sub/tsconfig.json".
            if (ijProjectPath.fileSystem == tsProjectPath.fileSystem) {
              ijProjectPath.relativize(tsProjectPath).toString()
            }
            else {
              projectName
            }
          }
          else {
            projectName
          }
          withBackgroundProgress(myProject, JavaScriptBundle.message("typescript.compiler.loading.project",
                                                                     tsProjectPathName), false) {
            // keep the progress shown until all started loadings of this project have finished
            delay(290)
            while (counter.get() > 0) {
              delay(100)
            }
          }
        }
      }
    })

    registerEventTracker("projectLoadingFinish", Consumer {
      val projectName = getProjectName(it)
      if (projectName == null) return@Consumer

      val newCounter = AtomicInteger(0)
      val counter = projectLoadingProgress.putIfAbsent(projectName, newCounter) ?: newCounter
      // This decrement is what lets the polling loop of the start handler end, once the count is
      // no longer above zero.
      counter.decrementAndGet()
    })

    defaultConfig = TypeScriptLanguageServiceUtil.getDefaultConfig(myProject)
  }

  fun getErrorCodeFixes(): Set<String> {
    return myErrorCodeFixes
  }

  fun registerEventTracker(eventName: String, tracker: Consumer<JSLanguageServiceAnswer>) {
    // computeIfAbsent creates the set atomically, so concurrent registrations for one event name
    // never lose a handler.
    myEventCollector.computeIfAbsent(eventName) { CopyOnWriteArraySet<Consumer<JSLanguageServiceAnswer>>() }
      .add(tracker)
  }

  /**
   * Answers without an "event" property are ignored. Each handler runs as its own pooled task, so
   * this method returns before they finish and handlers of one event may run in any order.
   */
  fun processEvent(el: JSLanguageServiceAnswer) {
    val type = el.getProperty("event")
    if (type == null) return

    val consumers = myEventCollector.get(type)
    if (consumers != null) {
      for (consumer in consumers) {
        ApplicationManager.getApplication().executeOnPooledThread(Runnable {
          try {
            consumer.accept(el)
          }
          catch (e: Exception) {
            // Control-flow exceptions such as cancellation are dropped silently; anything else is
            // logged as an error without stopping the other handlers.
            if (e !is ControlFlowException) {
              JSLanguageServiceQueue.Holder.LOGGER.error("Exception during TS server event handling", e)
            }
          }
        })
      }
    }
    else {
      JSLanguageServiceQueue.Holder.LOGGER.debug("Unprocessed event: " + el.getElement())
    }
  }

  fun getConfigDiagnostics(config: String): JSLanguageServiceAnswer? {
    return myConfigDiagnostics.get(config)
  }

  fun flushQueue() {
    myCommandQueue.flush()
  }

  /**
   * Updates with equal identity merge within the 2 s window; flushQueue runs whatever is pending
   * at once.
   */
  fun addUpdate(update: Update) {
    myCommandQueue.queue(update)
  }

  fun addFileToContentChangedQueue(update: UpdateFileInfo) {
    val file = update.file
    // A structure change is recorded in the cache right away and removed from it by the delayed
    // update; a content change is tracked the same way in myChangedContentFiles.
    if (update.isVfsStructureChange) {
      myCacheData.addVfsFile(file)
      // Update(file) uses the file as identity, so repeated changes to one file keep a single
      // pending removal.
      myRemoveVfsEventsQueue.queue(object : Update(file) {
        override fun run() {
          myCacheData.removeVfsFile(file)
        }
      })
    }
    else {
      myChangedContentFiles.add(file)
      myRemoveVfsEventsQueue.queue(object : Update(file) {
        override fun run() {
          myChangedContentFiles.remove(file)
        }
      })
    }
  }

  fun getChangedContentFiles(): Set<VirtualFile> {
    // Returns a snapshot, so callers do not see later additions or the delayed removals.
    return HashSet<VirtualFile>(myChangedContentFiles)
  }

  override fun dispose() {
    // Queues are cancelled so no pending command or removal runs against the cleared state.
    myCommandQueue.cancelAllUpdates()
    myChangedContentFiles.clear()
    myRemoveVfsEventsQueue.cancelAllUpdates()
    myEventCollector.clear()
    Disposer.dispose(projectErrors)
    cs.cancel()
  }

  fun isProjectCompiled(projectName: String): Boolean {
    return myCompiledProjects.contains(projectName)
  }

  fun setProjectCompiled(projectName: String) {
    myCompiledProjects.add(projectName)
  }

  fun clearCompiledProject(projectName: String) {
    myCompiledProjects.remove(projectName)
  }

  fun forceProjectOwner(projectContext: String?, globalErrors: List<JSAnnotationError>?) {
    projectErrors.setProjectContext(projectContext, globalErrors)
  }

  fun setErrorCodes(errorCodeFixes: Set<String>) {
    myErrorCodeFixes = errorCodeFixes
  }

  fun setProcessName(processName: String) {
    myProcessName = processName
  }

  fun setServerVersion(versionAsString: String?) {
    myServerVersion = versionAsString
  }

  /**
   * E.g. process name "tsserver" with version "5.0.4" gives "tsserver 5.0.4"; without a version
   * only the name.
   */
  val status: String
    get() = if (myServerVersion != null) myProcessName + " " + myServerVersion else myProcessName

  /**
   * False when the original package.json was deleted, when the service directory now resolves to a
   * different package.json (including one appearing or vanishing), or when its stamp changed.
   */
  fun isServiceValid(): Boolean {
    val packageJson = myServicePackageJsonInfo.first
    if (packageJson != null && !packageJson.isValid) {
      return false
    }
    else {
      // Recomputes the service directory each call, so a changed service setting is caught here.
      val path = TypeScriptServiceDirectoryWatcher.getService(myProject).calcServiceDirectoryAndRefresh()
      val currentPackageJson = getPackageJsonFromServicePath(path)
      if (packageJson != currentPackageJson) {
        return false
      }
      if (packageJson != null) {
        val modificationStamp = packageJson.modificationStamp
        val second = myServicePackageJsonInfo.second
        // A null package.json at creation skips this check, so the -1 stamp is never compared.
        if (second == null || modificationStamp != second.toLong()) {
          return false
        }
      }
    }
    return true
  }

  fun getServerVersion(): SemVer? {
    // Parsed from the stored string on each call.
    return SemVer.parseFromText(myServerVersion)
  }

  companion object {
    private const val TIME_TO_MERGE_COMPILE_EVENTS_MILLS: Int = 2000
    private const val TIME_TO_REMOVE_USELESS_EVENTS: Int = 5000

    const val TYPESCRIPT_PACKAGE: String = "typescript"

    /**
     * For ".../node_modules/typescript" its own package.json is used; for
     * ".../node_modules/typescript/lib" the parent's. Returns null if the path or package.json is
     * not found.
     */
    @JvmStatic
    fun getPackageJsonFromServicePath(servicePath: String): VirtualFile? {
      val serviceDirectory = LocalFileSystem.getInstance().findFileByPath(servicePath)
      val packageRoot = if (serviceDirectory == null)
        null
      else (if (serviceDirectory.name == TYPESCRIPT_PACKAGE) serviceDirectory
      else serviceDirectory.parent)
      return if (packageRoot == null) null else packageRoot.findChild("package.json")
    }
  }
}
