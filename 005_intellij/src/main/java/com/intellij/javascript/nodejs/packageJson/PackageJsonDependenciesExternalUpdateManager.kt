package com.intellij.javascript.nodejs.packageJson

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * The installs and updates of a project's dependencies that run outside the editor (npm in a process): whether one is
 * running, and who is told when one ends and the installed dependencies have changed.
 */
@Service(Service.Level.PROJECT)
class PackageJsonDependenciesExternalUpdateManager {
  /**
   * A count, not a flag, so overlapping installs keep isUpdateActionRunning true until the last
   * one ends.
   */
  private val running = AtomicInteger()
  /**
   * Copy-on-write lists let listeners be added or removed while another thread is telling them.
   */
  private val updateListeners = CopyOnWriteArrayList<UpdateDependenciesActionListener>()
  private val changeListeners = CopyOnWriteArrayList<InstalledDependenciesChangeListener>()

  val isUpdateActionRunning: Boolean get() = running.get() > 0

  /**
   * An update listener stays for the life of the service.
   */
  fun addUpdateActionListener(listener: UpdateDependenciesActionListener) {
    updateListeners.add(listener)
  }

  /** [listener] hears the changes of the installed dependencies until [parent] is disposed. */
  fun addInstalledDependenciesChangeListener(listener: InstalledDependenciesChangeListener, parent: Disposable) {
    changeListeners.add(listener)
    // Removal is tied to parent, so the listener can't outlive its owner.
    Disposer.register(parent, Disposable { changeListeners.remove(listener) })
  }

  fun updateActionStarted() {
    running.incrementAndGet()
  }

  /** The update of [packageJson]'s dependencies has ended: node_modules holds what it installed. */
  fun updateActionFinished(packageJson: VirtualFile?) {
    // Decremented first, so listeners of the last update already see isUpdateActionRunning false.
    running.decrementAndGet()
    // Update listeners are told before change listeners.
    updateListeners.forEach { it.updateActionFinished(packageJson) }
    changeListeners.forEach { it.installedDependenciesChanged(packageJson) }
  }

  fun interface InstalledDependenciesChangeListener {
    fun installedDependenciesChanged(packageJson: VirtualFile?)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PackageJsonDependenciesExternalUpdateManager = project.service()
  }
}
