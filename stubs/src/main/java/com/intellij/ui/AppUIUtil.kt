<<<<<<< HEAD
// Stand-in for the host platform's UI helpers.
package com.intellij.ui

import com.intellij.openapi.project.Project
import javax.swing.SwingUtilities

object AppUIUtil {
  /** Runs [runnable] later on the event dispatch thread, unless [project] is disposed by then. */
  @JvmStatic fun invokeLaterIfProjectAlive(project: Project, runnable: Runnable) =
    SwingUtilities.invokeLater { if (!project.isDisposed) runnable.run() }
=======
// Stand-in for the host platform's UI helpers of the application: keeping the consents the user chose.
package com.intellij.ui

import com.intellij.ide.gdpr.Consent
import com.intellij.ide.gdpr.ConsentOptions

object AppUIUtil {
  @JvmStatic
  fun saveConsents(consents: List<Consent>) = ConsentOptions.getInstance().setConsents(consents)
>>>>>>> main
}
