/*
 * Writes hub usage to the log.
 */
package com.intellij.llmInstaller.ui.hub.statistics

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

/** Records the use of the AI hub. */
object AIHubInstallerLogger {
  private val LOG = Logger.getInstance(AIHubInstallerLogger::class.java)

  /**
   * With a null project, the message shows "null" as the name.
   */
  fun logHubInstallerIconClicked(project: Project?) = LOG.info("AI hub icon clicked in ${project?.name}")
}
