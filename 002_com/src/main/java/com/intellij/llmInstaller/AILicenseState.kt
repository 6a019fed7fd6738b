package com.intellij.llmInstaller

import com.intellij.ui.LicensingFacade
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

/** What the licensing facade says of the AI service: the user signed in, and whether AI is available to them. */
data class AILicenseState(val signedIn: Boolean, val aiAvailable: Boolean)

/**
 * Shared by every flow from [licensingFacadeStateIn]; the last read wins.
 */
private val licenseState = MutableStateFlow<AILicenseState?>(null)

/** The last licence state read; null until one was read. */
val aILicenseState: StateFlow<AILicenseState?> = licenseState.asStateFlow()

/**
 * Each flow reads the facade only once, so a later licence change is seen only through a new flow.
 */
private fun readLicenseState(): AILicenseState {
  val facade = LicensingFacade.getInstance()
  /**
   * No facade, or no licensee, counts as signed out.
   */
  val signedIn = facade?.licensedTo != null
  /**
   * AI counts as available only when a signed-in user holds a free AI licence.
   */
  return AILicenseState(signedIn, signedIn && JBAccountInfoUtils.getAiFreeLicenses().isNotEmpty())
}

/** The licence state read from the facade, held in [scope]. */
fun licensingFacadeStateIn(scope: CoroutineScope): StateFlow<AILicenseState?> =
  flow { emit(readLicenseState().also { licenseState.value = it }) }.stateIn(scope, SharingStarted.Eagerly, null)
