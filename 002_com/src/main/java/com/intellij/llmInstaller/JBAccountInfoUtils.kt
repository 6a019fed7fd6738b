package com.intellij.llmInstaller

import com.intellij.ui.LicensingFacade

/** The free AI-tier licences of the signed-in account, as the host's licensing facade reports them. */
object JBAccountInfoUtils {
  const val AI_FREE_PRODUCT_CODE: String = "AIF"

  /**
   * Holds at most one stamp; empty when there is no facade or no stamp for the code.
   */
  fun getAiFreeLicenses(): List<String> =
    listOfNotNull(LicensingFacade.getInstance()?.getConfirmationStamp(AI_FREE_PRODUCT_CODE))

  /** A free activation is offered to a signed-in account that holds no free AI licence yet. */
  fun isAIFreeActivationAvailable(licenses: List<String>): Boolean =
    LicensingFacade.getInstance()?.licensedTo != null && licenses.isEmpty()
}
