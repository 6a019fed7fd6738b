// Stand-in for the host platform's UI helpers of the application: keeping the consents the user chose.
package com.intellij.ui

import com.intellij.ide.gdpr.Consent
import com.intellij.ide.gdpr.ConsentOptions

object AppUIUtil {
  @JvmStatic
  fun saveConsents(consents: List<Consent>) = ConsentOptions.getInstance().setConsents(consents)
}
