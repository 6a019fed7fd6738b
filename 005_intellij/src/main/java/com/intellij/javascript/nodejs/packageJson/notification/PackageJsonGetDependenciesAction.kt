/*
 * A notification link for one package.json. Clicking it expires the notification it was built with
 * and then runs the local dependency install for that file through runAndShowConsole, which also
 * shows the install's console.
 */
package com.intellij.javascript.nodejs.packageJson.notification

import com.intellij.javascript.nodejs.npm.InstallNodeLocalDependenciesAction
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** The notification's link that installs the dependencies of its package.json. */
class PackageJsonGetDependenciesAction(private val project: Project, private val packageJson: VirtualFile,
                                       private val notification: Notification)
  : NotificationAction(JavaScriptBundle.messagePointer("package_json.run_install.action.text")) {
  override fun actionPerformed(e: AnActionEvent, notification: Notification) {
    // The notification given to the constructor is the one expired, not the parameter, and this
    // happens before the install is started.
    this.notification.expire()
    InstallNodeLocalDependenciesAction.runAndShowConsole(project, packageJson)
  }
}
