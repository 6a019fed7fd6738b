// Stand-in for the host platform's UI helpers of the application: keeping the consents the user chose, running a
// task on the event dispatch thread while a project lives, and the product's icon (a plain square of the size asked
// for).
package com.intellij.ui

import com.intellij.ide.gdpr.Consent
import com.intellij.ide.gdpr.ConsentOptions
import com.intellij.openapi.project.Project
import javax.swing.SwingUtilities
import com.intellij.ui.scale.ScaleContext
import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object AppUIUtil {
  @JvmStatic
  fun saveConsents(consents: List<Consent>) = ConsentOptions.getInstance().setConsents(consents)

  /** Runs [runnable] later on the event dispatch thread, unless [project] is disposed by then. */
  @JvmStatic fun invokeLaterIfProjectAlive(project: Project, runnable: Runnable) =
    SwingUtilities.invokeLater { if (!project.isDisposed) runnable.run() }

  @JvmStatic fun loadApplicationIcon(context: ScaleContext, size: Int): Icon =
    (size * context.scale).toInt().let { ImageIcon(BufferedImage(it, it, BufferedImage.TYPE_INT_ARGB), "application") }
}
