package com.intellij.llmInstaller

/** The keys under which the non-commercial AI terms are recorded. */
object LicenseAiNonCommercialUtil {
  /**
   * A fixed key; changing it loses terms accepted under the old one.
   */
  fun getAiTermsAcceptedKey(): String = "ai.non.commercial.terms.accepted"
}
