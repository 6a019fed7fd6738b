package com.intellij.javascript.nodejs.packageJson.notification

import com.intellij.javascript.nodejs.packageJson.PackageJsonDependenciesExternalUpdateManager
import com.intellij.openapi.vfs.VirtualFile

/** Has the notifier check the package.json files of a shown notification again when the installed dependencies change. */
internal class ShowNotificationInstalledDependenciesChangeListener(private val packageJsonFiles: List<VirtualFile>,
                                                                   private val notifier: PackageJsonUpdateNotifier)
  : PackageJsonDependenciesExternalUpdateManager.InstalledDependenciesChangeListener {
  override fun installedDependenciesChanged(packageJson: VirtualFile?) {
    // The changed file is ignored: every file of the notification is checked again, also when
    // packageJson is null.
    packageJsonFiles.forEach(notifier::scheduleProcessing)
  }
}
