// Stand-in for the host platform's UI helpers.
package com.intellij.ui

import com.intellij.openapi.project.Project
import javax.swing.SwingUtilities

object AppUIUtil {
  /** Runs [runnable] later on the event dispatch thread, unless [project] is disposed by then. */
  @JvmStatic fun invokeLaterIfProjectAlive(project: Project, runnable: Runnable) =
    SwingUtilities.invokeLater { if (!project.isDisposed) runnable.run() }
}
