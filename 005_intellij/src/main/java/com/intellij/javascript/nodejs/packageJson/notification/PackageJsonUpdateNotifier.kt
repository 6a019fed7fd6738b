/*
 * Watches the project's package.json files and shows a balloon suggesting to install or update
 * dependencies when the installed packages do not match the declared ones. Change events, editor
 * openings, startup detection and finished external updates all go through scheduleProcessing. It
 * queues files and, after a debounce delay on a pooled alarm, filters them under a read action,
 * verifies their dependencies, and then shows or hides balloons. Files the user dismissed are kept
 * in dismissedFiles, which is persisted to the workspace file as a sorted list of paths. In unit
 * test mode, processing runs synchronously and shown files are recorded in testShownNotifications
 * instead of balloons.
 */
package com.intellij.javascript.nodejs.packageJson.notification

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.javascript.nodejs.NodeModuleSearchUtil
import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.npm.InstallNodeLocalDependenciesAction
import com.intellij.javascript.nodejs.packageJson.NodeJsEnvironmentProvider
import com.intellij.javascript.nodejs.packageJson.PackageJsonDependenciesExternalUpdateManager
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager
import com.intellij.javascript.nodejs.packageJson.UpdateDependenciesActionListener
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.buildTools.base.JsbtUtil
import com.intellij.lang.javascript.buildTools.npm.PackageJsonBuildFileManager
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.lang.javascript.modules.NodeModuleUtil
import com.intellij.lang.javascript.psi.util.JSProjectUtil
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationListener
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.module.ModuleType
import com.intellij.openapi.module.ModuleTypeWithWebFeatures
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.JDOMExternalizerUtil
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.toNioPathOrNull
import com.intellij.util.Alarm
import com.intellij.util.PsiErrorElementUtil
import com.intellij.util.ThrowableRunnable
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.containers.ContainerUtil
import java.nio.file.Files
import java.util.Collections
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import javax.swing.event.HyperlinkEvent
import org.jdom.Element
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.TestOnly
import kotlin.jvm.JvmStatic

/**
 * Stored in the workspace file; getState and loadState serialize only the dismissed package.json
 * paths.
 */
@State(name = "PackageJsonUpdateNotifier", storages = [Storage(StoragePathMacros.WORKSPACE_FILE)])
internal class PackageJsonUpdateNotifier(private val project: Project) : PersistentStateComponent<Element>, Disposable {

  companion object {
    private val LOG = Logger.getInstance(PackageJsonUpdateNotifier::class.java)
    /**
     * XML child element name used for each dismissed path, written by getState and read back by
     * loadState.
     */
    private const val DISMISSED = "dismissed"
    /**
     * Debounce window: each scheduling call cancels the pending alarm request and re-adds it. For
     * example, changes at 0 ms and 500 ms with nothing later are processed together once, at about
     * 1500 ms.
     */
    private const val MERGING_DELAY_MILLIS: Long = 1000
    /**
     * Both group ids must be registered with NotificationGroupManager, otherwise
     * getNotificationGroup throws.
     */
    private const val NOTIFICATION_GROUP_ID = "Dependencies from package.json"
    private const val LOG_ONLY_NOTIFICATION_GROUP_ID = "Dismiss notifications about package.json"

    @JvmStatic
    fun getInstance(project: Project): PackageJsonUpdateNotifier = project.service()

    // a node_modules/.staging directory exists while npm is installing packages
    private fun isNodeModulesUpdatingExternally(packageJson: VirtualFile): Boolean {
      // Returns false when the file has no parent or its parent cannot be mapped to a NIO path.
      val nio = packageJson.parent?.toNioPathOrNull() ?: return false
      return Files.isDirectory(nio.resolve("node_modules").resolve(".staging"))
    }

    @JvmStatic
    val notificationGroup: NotificationGroup
      get() = getNotificationGroup(NOTIFICATION_GROUP_ID)

    fun getLogOnlyNotificationGroup(): NotificationGroup = getNotificationGroup(LOG_ONLY_NOTIFICATION_GROUP_ID)

    /**
     * Throws AssertionError instead of returning null, so callers always get a non-null group.
     */
    fun getNotificationGroup(notificationGroupId: String): NotificationGroup {
      return NotificationGroupManager.getInstance().getNotificationGroup(notificationGroupId)
             ?: throw AssertionError("Cannot find notificationGroup '$notificationGroupId'")
    }

    /**
     * A package.json qualifies only if it belongs to a module that is not disposed and whose type,
     * when it is a ModuleTypeWithWebFeatures, reports web features. It also needs a base directory
     * and must not sit under node_modules below that directory. For example,
     * <root>/node_modules/foo/package.json is rejected.
     */
    private fun isNodeJsPackageJson(packageJson: VirtualFile, fileIndex: ProjectFileIndex): Boolean {
      val module = fileIndex.getModuleForFile(packageJson, true)
      if (module == null || module.isDisposed) {
        return false
      }
      val moduleType = ModuleType.get(module)
      // Module types that do not implement ModuleTypeWithWebFeatures pass this check.
      if (moduleType is ModuleTypeWithWebFeatures && !moduleType.hasWebFeatures(module)) {
        return false
      }
      val contentRoot = JSProjectUtil.getBaseDirectoryForFile(module.project, packageJson, true) ?: return false
      // Skip package.json files located inside node_modules below the content root
      return !NodeModuleUtil.hasNodeModulesDirInPath(packageJson, contentRoot)
    }
  }

  /**
   * Dismissed package.json files. This set is read on the pooled processing thread and changed by
   * notification actions and loadState.
   */
  private val dismissedFiles: MutableSet<VirtualFile> =
    Collections.synchronizedSet(HashSet())
  /**
   * package.json files currently open in an editor. An open file is checked even when it has no
   * node_modules directory.
   */
  private val openedPackageJsonFiles: MutableSet<VirtualFile> = ConcurrentCollectionFactory.createConcurrentSet()
  /**
   * Holds single-file balloons only. Entries are removed when the balloon closes, and they can
   * also vanish once the Notification is garbage collected.
   */
  private val shownNotifications: MutableMap<VirtualFile, Notification> =
    ContainerUtil.createWeakValueMap()

  @TestOnly
  private val testShownNotifications: MutableSet<VirtualFile> = ConcurrentCollectionFactory.createConcurrentSet()
  /**
   * Runs the debounced processing on a pooled thread and is disposed together with this service.
   */
  private val schedulingAlarm: Alarm = Alarm(Alarm.ThreadToUse.POOLED_THREAD, this)
  /**
   * Collects files between alarm firings, so files from several scheduling calls are processed in
   * one batch.
   */
  private val scheduledPackageJsonFiles: BlockingQueue<VirtualFile> = LinkedBlockingQueue()
  /**
   * Single-thread executor, so the non-blocking read actions submitted by this service run one at
   * a time.
   */
  private val myExecutor: ExecutorService = AppExecutorUtil.createBoundedApplicationPoolExecutor("PackageJsonUpdateNotifier", 1)

  init {
    // When an external dependency update finishes, the affected package.json is checked again.
    PackageJsonDependenciesExternalUpdateManager.getInstance(project).addUpdateActionListener(object : UpdateDependenciesActionListener {
      override fun updateActionFinished(packageJson: VirtualFile?) {
        if (packageJson != null) {
          scheduleProcessing(packageJson)
        }
      }
    })
  }

  private val packageJsonNotifierConfiguration: PackageJsonNotifierConfiguration
    get() = project.service()

  /**
   * Resolves the changed file to a project package.json in a non-blocking read action. coalesceBy
   * on the pair (this, packageJson) merges repeated submissions for the same file, and expireWith
   * drops the work after disposal.
   */
  fun onPackageJsonUpdated(packageJson: VirtualFile) {
    LOG.debug { "checking ${packageJson.path}" }
    ReadAction
      .nonBlocking<VirtualFile?> { findProjectPackageJson(packageJson) }
      .expireWith(this)
      .coalesceBy(com.intellij.openapi.util.Pair.create(this, packageJson))
      .submit(myExecutor)
      .onSuccess { projectPackageJson: VirtualFile? ->
        if (projectPackageJson != null) {
          scheduleProcessing(projectPackageJson)
        }
      }
  }

  internal fun scheduleProcessing(packageJson: VirtualFile) {
    scheduleProcessing(setOf(packageJson), MERGING_DELAY_MILLIS)
  }

  /**
   * Returns the file itself when it is in project content. Otherwise, if it lies inside a
   * node_modules directory (for example, a dependency's package.json rewritten by an install), it
   * returns the package.json owning that node_modules directory, provided that file is in content.
   * Returns null in all other cases and after disposal.
   */
  private fun findProjectPackageJson(packageJson: VirtualFile): VirtualFile? {
    if (project.isDisposed) {
      return null
    }
    val fileIndex = ProjectFileIndex.getInstance(project)
    if (fileIndex.isInContent(packageJson)) {
      return packageJson
    }
    val nodeModulesDir = NodeModuleSearchUtil.findAncestorNodeModulesDir(packageJson)
    if (nodeModulesDir != null) {
      val projectPackageJson = NodeModuleUtil.findPackageJsonByNodeModules(nodeModulesDir)
      if (projectPackageJson != null && fileIndex.isInContent(projectPackageJson)) {
        return projectPackageJson
      }
    }
    return null
  }

  private fun scheduleProcessing(packageJsonFiles: Collection<VirtualFile>, delayMillis: Long) {
    // Tests bypass the alarm and the queue entirely.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      processPackageJsonFiles(HashSet(packageJsonFiles))
      return
    }
    ReadAction.run(ThrowableRunnable {
      if (!project.isDisposed) {
        // Cancelling before adding restarts the delay, while files from the cancelled request stay
        // in the queue and are processed by the new request.
        schedulingAlarm.cancelAllRequests()
        scheduledPackageJsonFiles.addAll(packageJsonFiles)
        schedulingAlarm.addRequest(Runnable {
          val copy = HashSet<VirtualFile>(scheduledPackageJsonFiles.size)
          // drainTo moves everything queued so far into the batch. Files added after the drain
          // wait for the next alarm request.
          scheduledPackageJsonFiles.drainTo(copy)
          processPackageJsonFiles(copy)
        }, delayMillis)
      }
    })
  }

  override fun dispose() {
  }

  @TestOnly
  fun onProjectOpenedInTests() {
    onProjectOpened()
  }

  /**
   * Detects package.json files asynchronously and calls init with them. The change subscription is
   * made right away, independent of detection, and lasts as long as this service.
   */
  private fun onProjectOpened() {
    packageJsonNotifierConfiguration
      .detectPackageJsonFiles()
      .onSuccess { packageJsonFiles ->
        init(packageJsonFiles)
      }

    project.messageBus.connect(this).subscribe(
      PackageJsonFileManager.CHANGES_TOPIC,
      PackageJsonFileManager.PackageJsonChangesListener { events ->
        for (event in events) {
          // Only created and changed files are checked; other event types are ignored.
          if (event.type == PackageJsonFileManager.PackageJsonEventType.CREATED
              || event.type == PackageJsonFileManager.PackageJsonEventType.CHANGED) {
            val file = event.file
            onPackageJsonUpdated(file)
          }
        }
      })
  }

  /**
   * Runs on the EDT after detection, unless the project is disposed first. It registers the
   * detected files with the build file manager and merges them with package.json files already
   * open in editors. It schedules that union with a 300 ms delay, then starts tracking editor
   * openings and closings. In tests, only tracking is installed.
   */
  private fun init(packageJsonFiles: List<VirtualFile>) {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      trackOpenedFiles()
      return
    }
    ApplicationManager.getApplication().invokeLater({
                                                      PackageJsonBuildFileManager.getInstance(project)
                                                        .setPackageJsonFilesFromConfiguration(packageJsonFiles)
                                                      val openFiles = FileEditorManager.getInstance(project).openFiles
                                                      val openedPackageJsonFiles = openFiles
                                                        .filterTo(ArrayList()) { PackageJsonUtil.isPackageJsonFile(it) }
                                                      val set: MutableSet<VirtualFile> = ContainerUtil.union(packageJsonFiles, openedPackageJsonFiles)
                                                      scheduleProcessing(set, 300)
                                                      this.openedPackageJsonFiles.addAll(openedPackageJsonFiles)
                                                      trackOpenedFiles()
                                                    }, project.disposed)
  }

  /**
   * Opening a package.json marks it as open and schedules a check. Closing any file removes it
   * from the open set. A closed package.json that is not essential also loses its balloon; the
   * essential check runs in a read action on myExecutor.
   */
  private fun trackOpenedFiles() {
    project.messageBus.connect(this).subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER,
                                               object : FileEditorManagerListener {
                                                 override fun fileOpened(source: FileEditorManager, file: VirtualFile) {
                                                   if (PackageJsonUtil.isPackageJsonFile(file)) {
                                                     openedPackageJsonFiles.add(file)
                                                     scheduleProcessing(file)
                                                   }
                                                 }

                                                 override fun fileClosed(source: FileEditorManager, file: VirtualFile) {
                                                   openedPackageJsonFiles.remove(file)
                                                   if (PackageJsonUtil.isPackageJsonFile(file)) {
                                                     ReadAction.nonBlocking<Boolean> {
                                                       packageJsonNotifierConfiguration.isEssential(file)
                                                     }
                                                       .expireWith(this@PackageJsonUpdateNotifier)
                                                       .submit(myExecutor)
                                                       .onSuccess { essential: Boolean ->
                                                         if (!essential) {
                                                           hideNotificationLater(file)
                                                         }
                                                       }
                                                   }
                                                 }
                                               })
  }

  /**
   * Works in two phases. Inside one read action, each file is filtered by validity, npm kind,
   * dismissal, Node.js module membership, node_modules presence, parse errors and empty
   * dependencies. Afterwards, outside that read action, each remaining file is verified against
   * its installed packages. The whole batch is skipped after disposal or, outside tests, when no
   * Node.js interpreter is available.
   */
  private fun processPackageJsonFiles(packageJsonFiles: Set<VirtualFile>) {
    LOG.debug { "processPackageJsonFiles $packageJsonFiles" }
    val matchDepsPackageJsons = ArrayList<VirtualFile>()
    ReadAction.run(ThrowableRunnable {
      if (project.isDisposed) {
        return@ThrowableRunnable
      }
      if (!ApplicationManager.getApplication().isUnitTestMode && !NodeJsInterpreterManager.getInstance(project).isInterpreterAvailable) {
        return@ThrowableRunnable
      }
      val externalUpdateRunning = PackageJsonDependenciesExternalUpdateManager.getInstance(project).isUpdateActionRunning
      val packageJsonNotifierConfiguration = this.packageJsonNotifierConfiguration
      val fileIndex = ProjectFileIndex.getInstance(project)
      for (file in packageJsonFiles) {
        if (!file.isValid || !packageJsonNotifierConfiguration.isNpmPackageJson(file) || isPackageJsonNotificationSuppressed(file)) {
          continue
        }
        if (!isNodeJsPackageJson(file, fileIndex)) {
          continue
        }
        val nodeModulesDir = NodeModuleUtil.findNodeModulesByPackageJson(file)
        // Without a node_modules directory, a file is only checked if it is essential or open in
        // an editor, so closed non-essential files that were never installed are not reported.
        if (nodeModulesDir == null && !packageJsonNotifierConfiguration.isEssential(file) && !openedPackageJsonFiles.contains(file)) {
          continue
        }
        if (PsiErrorElementUtil.hasErrors(project, file)) {
          continue
        }
        val data = PackageJsonData.getOrCreate(file)
        // A package.json declaring no dependencies has nothing to install.
        if (data.allDependencies.isEmpty()) {
          continue
        }
        // While an external update runs, any balloon is hidden and the file is skipped. The
        // updateActionFinished listener schedules it again when the update ends.
        if (externalUpdateRunning) {
          hideNotificationLater(file)
          continue
        }
        // Same handling while npm's node_modules/.staging directory exists.
        if (isNodeModulesUpdatingExternally(file)) {
          hideNotificationLater(file)
          continue
        }

        matchDepsPackageJsons.add(file)
      }
    })

    val toShow = ArrayList<VirtualFile>()
    for (packageJson in matchDepsPackageJsons) {
      // true means the installed packages match the declared ones, so any stale balloon for this
      // file is hidden.
      val depsMatched = PackageJsonDependenciesVerifier(project, packageJson).verify()
      if (depsMatched) {
        hideNotificationLater(packageJson)
        continue
      }
      toShow.add(packageJson)
    }

    showNotification(toShow)
  }

  private fun isPackageJsonNotificationSuppressed(packageJson: VirtualFile): Boolean {
    return dismissedFiles.contains(packageJson)
  }

  /**
   * Clearing the dismissal and rescheduling lets the balloon appear again after the debounce
   * delay.
   */
  fun enableNotificationForPackageJson(packageJson: VirtualFile) {
    dismissedFiles.remove(packageJson)
    scheduleProcessing(packageJson)
  }

  fun enableNotificationForAllPackageJsonFiles() {
    // Copied before clearing, so exactly the files that were dismissed are rechecked.
    val packageJsonFiles = ArrayList(dismissedFiles)
    dismissedFiles.clear()
    scheduleProcessing(packageJsonFiles, MERGING_DELAY_MILLIS)
  }

  /**
   * An empty list is a no-op. Otherwise a value from the environment may handle the files without
   * a balloon. If not, the link for the first file is built in a read action and the balloon is
   * shown on the UI thread with non-modal modality. A listener for installed-dependency changes is
   * registered for the same files and is disposed with this service.
   */
  private fun showNotification(packageJsonFiles: List<VirtualFile>) {
    if (packageJsonFiles.isEmpty()) {
      return
    }
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      testShownNotifications.addAll(packageJsonFiles)
      return
    }

    if (processEnvironmentValue(packageJsonFiles)) {
      return
    }

    ReadAction
      .nonBlocking<String> { createFileLink(packageJsonFiles.first()) }
      .expireWith(this)
      .finishOnUiThread(ModalityState.nonModal()) { packageJsonLink ->
        showNotificationInUiThread(packageJsonLink, packageJsonFiles)
      }
      .submit(myExecutor)

    PackageJsonDependenciesExternalUpdateManager.getInstance(project)
      .addInstalledDependenciesChangeListener(
        ShowNotificationInstalledDependenciesChangeListener(packageJsonFiles, this), this)
  }

  /**
   * The environment yields a nullable Boolean. null means normal balloon handling. true runs the
   * install with a console for every file. false marks every file as dismissed. Both non-null
   * cases return true, so no balloon is shown.
   */
  private fun processEnvironmentValue(packageJsonFiles: List<VirtualFile>): Boolean {
    val environmentAction = NodeJsEnvironmentProvider.getInstallActionFromEnvironment()
    if (environmentAction != null) {
      if (environmentAction) {
        for (packageJsonFile in packageJsonFiles) {
          InstallNodeLocalDependenciesAction.runAndShowConsole(project, packageJsonFile)
        }
      }
      else {
        dismissedFiles.addAll(packageJsonFiles)
      }
      return true
    }
    return false
  }

  @RequiresEdt(generateAssertion = false)
  private fun showNotificationInUiThread(packageJsonLink: String, packageJsonFiles: List<VirtualFile>) {
    val notificationGroup = notificationGroup
    val packageJson = packageJsonFiles.first()
    // Several files get one combined balloon: the link points to the first file and the count
    // shown is size - 1 (3 files give 2). This balloon is neither checked against nor stored in
    // shownNotifications.
    if (packageJsonFiles.size > 1) {
      val title = JavaScriptBundle.message("package_json.install_dependencies.notification.title")
      val content = JavaScriptBundle.message("package_json.install_dependencies_multiple.notification.content",
                                             packageJsonLink, packageJsonFiles.size - 1)
      val notification = notificationGroup.createNotification(title, content, NotificationType.INFORMATION)
        .setListener(MyNotificationListener())
      notification.isSuggestionType = true
      notification.addAction(PackageJsonSeveralFilesAction(project, packageJsonFiles, notification))
      notification.addAction(PackageJsonDismissAction(packageJsonFiles))
      notification.notify(project)
    }
    else {
      // A single file whose balloon is still visible is not shown twice.
      if (isNotificationShownFor(packageJson)) {
        return
      }
      val nodeModulesDir = NodeModuleUtil.findNodeModulesByPackageJson(packageJson)
      // The title is "install" when node_modules is missing and "update" when it exists.
      val title = if (nodeModulesDir == null)
        JavaScriptBundle.message("package_json.install_dependencies.notification.title")
      else JavaScriptBundle.message("package_json.update_dependencies.notification.title")

      val content = JavaScriptBundle.message("package_json.install_dependencies.notification.content", packageJsonLink)
      val notification = notificationGroup.createNotification(title, content, NotificationType.INFORMATION)
        .setListener(MyNotificationListener())
      notification.isSuggestionType = true
      notification.addAction(PackageJsonGetDependenciesAction(project, packageJson, notification))
      notification.addAction(PackageJsonDismissAction(packageJsonFiles))
      notification.notify(project)
      // Called after notify. register only stores the notification if it already has a balloon.
      register(packageJson, notification)
    }
  }

  @TestOnly
  fun isNotificationShownInTests(packageJson: VirtualFile): Boolean {
    return testShownNotifications.contains(packageJson)
  }

  /**
   * Counts as shown only while a balloon exists and is not disposed. A stored notification without
   * a balloon does not block a new one.
   */
  private fun isNotificationShownFor(packageJson: VirtualFile): Boolean {
    val notification = shownNotifications[packageJson]
    if (notification != null) {
      val balloon = notification.getBalloon()
      return balloon != null && !balloon.isDisposed
    }
    return false
  }

  /**
   * Expires the single-file balloon later on the EDT. The request is dropped if the project is
   * disposed, and notifications that have already expired are left alone.
   */
  private fun hideNotificationLater(packageJson: VirtualFile) {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      testShownNotifications.remove(packageJson)
      return
    }
    ApplicationManager.getApplication().invokeLater({
                                                      val notification = shownNotifications[packageJson]
                                                      if (notification != null && !notification.isExpired) {
                                                        notification.expire()
                                                      }
                                                    }, project.disposed)
  }

  private fun register(packageJson: VirtualFile, notification: Notification) {
    val balloon = notification.getBalloon()
    if (balloon != null) {
      shownNotifications[packageJson] = notification
      // Removing the entry on close lets isNotificationShownFor report false, so a later check can
      // show a new balloon.
      balloon.addListener(object : JBPopupListener {
        override fun onClosed(event: LightweightWindowEvent) {
          shownNotifications.remove(packageJson)
        }
      })
    }
  }

  /**
   * The link target is the absolute path and its text is the project-relative path.
   * MyNotificationListener reads the target back from the hyperlink event to open the file.
   */
  private fun createFileLink(file: VirtualFile, prependContentRootName: Boolean = false): @Nls String {
    return HtmlChunk.link(file.path,
                          JsbtUtil.getRelativePath(project, file, prependContentRootName)).toString()
  }

  /**
   * Expires the balloon and dismisses all of its files. It then posts a log-only notice listing
   * them (with content root names when there are several) and naming the action that re-enables
   * notifications.
   */
  private inner class PackageJsonDismissAction(private val myPackageJsonFiles: Collection<VirtualFile>)
    : NotificationAction(JavaScriptBundle.messagePointer("action.don.t.ask.again.text")) {

    override fun actionPerformed(e: AnActionEvent, notification: Notification) {
      notification.expire()
      dismissedFiles.addAll(myPackageJsonFiles)
      val paths = myPackageJsonFiles.map { createFileLink(it, myPackageJsonFiles.size > 1) }
      val content = JavaScriptBundle.message("package_json.notifications_are_disabled.notification.content", StringUtil.join(paths, ", "),
                                             EnablePackageJsonMismatchedDependenciesNotificationAction.ACTION_NAME.get())
      getLogOnlyNotificationGroup()
        .createNotification(
          content,
          NotificationType.INFORMATION)
        .setListener(MyNotificationListener())
        .notify(project)
    }
  }

  /**
   * Skips invalid files and sorts the paths, so the stored order does not depend on set iteration.
   */
  override fun getState(): Element {
    val root = Element("root")
    val paths = ArrayList<String>()
    for (file in dismissedFiles) {
      if (file.isValid) {
        paths.add(file.path)
      }
    }
    Collections.sort(paths)
    JDOMExternalizerUtil.addChildrenWithValueAttribute(root, DISMISSED, paths)
    return root
  }

  /**
   * Keeps only paths that still resolve to a valid package.json on the local file system, then
   * replaces the whole dismissed set with them.
   */
  override fun loadState(state: Element) {
    val paths = ArrayList(JDOMExternalizerUtil.getChildrenValueAttributes(state, DISMISSED))
    val dismissedFiles = ArrayList<VirtualFile>()
    for (path in paths) {
      val file = LocalFileSystem.getInstance().findFileByPath(path)
      if (file != null && file.isValid && PackageJsonUtil.isPackageJsonFile(file)) {
        dismissedFiles.add(file)
      }
    }
    this.dismissedFiles.clear()
    this.dismissedFiles.addAll(dismissedFiles)
  }

  /**
   * Opens the file whose absolute path was put in the link target by createFileLink, if it still
   * exists.
   */
  private inner class MyNotificationListener : NotificationListener {
    override fun hyperlinkUpdate(notification: Notification, event: HyperlinkEvent) {
      if (event.eventType == HyperlinkEvent.EventType.ACTIVATED) {
        val file = LocalFileSystem.getInstance().findFileByPath(event.description)
        if (file != null && file.isValid) {
          FileEditorManager.getInstance(project).openFile(file, true)
        }
      }
    }
  }

  /**
   * Startup entry point. It starts detection and the change subscription for the project's
   * notifier service.
   */
  class MyStartupActivity : ProjectActivity {
    override suspend fun execute(project: Project) {
      getInstance(project).onProjectOpened()
    }
  }
}
