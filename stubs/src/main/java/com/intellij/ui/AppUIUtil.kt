// Stand-in for the host platform's UI helpers of the application: keeping the consents the user chose, and running a
// task on the event dispatch thread while a project lives.
package com.intellij.ui

import com.intellij.ide.gdpr.Consent
import com.intellij.ide.gdpr.ConsentOptions
import com.intellij.openapi.project.Project
import javax.swing.SwingUtilities

object AppUIUtil {
  @JvmStatic
  fun saveConsents(consents: List<Consent>) = ConsentOptions.getInstance().setConsents(consents)

  /** Runs [runnable] later on the event dispatch thread, unless [project] is disposed by then. */
  @JvmStatic fun invokeLaterIfProjectAlive(project: Project, runnable: Runnable) =
    SwingUtilities.invokeLater { if (!project.isDisposed) runnable.run() }
}
