// Stand-in for the host platform's licensing facade: who is signed in and which licences they hold. No account
// service is reachable here: no one is signed in and no licence is held.
package com.intellij.ui

class LicensingFacade private constructor() {
  /** The signed-in user; null: not signed in. */
  val licensedTo: String? get() = null

  /** The proof of a licence of [productCode]; null: no licence. */
  fun getConfirmationStamp(productCode: String): String? = null

  companion object {
    /**
     * Never null here, unlike the platform's.
     */
    @JvmStatic fun getInstance(): LicensingFacade? = LicensingFacade()
  }
}
