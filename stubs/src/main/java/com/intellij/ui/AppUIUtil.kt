// Stand-in for the host platform's UI helpers of the application: keeping the consents the user chose; the product's
// icon (a plain square of the size asked for).
package com.intellij.ui

import com.intellij.ide.gdpr.Consent
import com.intellij.ide.gdpr.ConsentOptions
import com.intellij.ui.scale.ScaleContext
import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object AppUIUtil {
  @JvmStatic
  fun saveConsents(consents: List<Consent>) = ConsentOptions.getInstance().setConsents(consents)

  @JvmStatic fun loadApplicationIcon(context: ScaleContext, size: Int): Icon =
    (size * context.scale).toInt().let { ImageIcon(BufferedImage(it, it, BufferedImage.TYPE_INT_ARGB), "application") }
}
