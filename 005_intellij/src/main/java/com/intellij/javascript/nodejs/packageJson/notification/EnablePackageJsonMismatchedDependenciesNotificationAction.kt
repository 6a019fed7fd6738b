package com.intellij.javascript.nodejs.packageJson.notification

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import java.util.function.Supplier

/** Turns the dependency notifications back on for the package.json files where "Don't ask again" turned them off. */
class EnablePackageJsonMismatchedDependenciesNotificationAction : AnAction(ACTION_NAME.get()) {
  override fun actionPerformed(e: AnActionEvent) {
    // Without a project in the event the action does nothing.
    e.project?.let { PackageJsonUpdateNotifier.getInstance(it).enableNotificationForAllPackageJsonFiles() }
  }

  companion object {
    @JvmField
    val ACTION_NAME: Supplier<String> = JavaScriptBundle.messagePointer("action.enable.package.json.notifications.text")
  }
}
