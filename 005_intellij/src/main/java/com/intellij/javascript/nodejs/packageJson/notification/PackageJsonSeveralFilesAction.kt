/*
 * A notification link for several package.json files. Clicking it expires the notification it was
 * built with and then starts a dependency install for each listed file, each through
 * runAndShowConsole.
 */
package com.intellij.javascript.nodejs.packageJson.notification

import com.intellij.javascript.nodejs.npm.InstallNodeLocalDependenciesAction
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** The link of a notification about several package.json files: installs the dependencies of each. */
class PackageJsonSeveralFilesAction(private val project: Project, private val packageJsonFiles: List<VirtualFile>,
                                    private val notification: Notification)
  : NotificationAction(JavaScriptBundle.messagePointer("package_json.run_install_all.action.text")) {
  override fun actionPerformed(e: AnActionEvent, notification: Notification) {
    this.notification.expire()
    // runAndShowConsole is called once per file, in list order; with an empty list the click only
    // expires the notification.
    packageJsonFiles.forEach { InstallNodeLocalDependenciesAction.runAndShowConsole(project, it) }
  }
}
