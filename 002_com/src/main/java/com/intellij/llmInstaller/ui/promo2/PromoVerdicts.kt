package com.intellij.llmInstaller.ui.promo2

import com.intellij.llmInstaller.AILicenseState
import com.intellij.llmInstaller.InstallationState
import com.intellij.llmInstaller.aILicenseState
import com.intellij.llmInstaller.api.AiDisabledProjectMarkerService
import com.intellij.llmInstaller.getLLMPluginInstallationState
import com.intellij.llmInstaller.isAndroidStudio
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.util.PlatformUtils
import java.awt.KeyboardFocusManager

internal val log: Logger = Logger.getInstance(AIPromoWindowAdvisor::class.java)

/** Why the promo is not shown; a fatal reason holds for good, the others may pass. */
enum class PromoForbiddenVerdict(private val fatal: Boolean, private val retryNow: Boolean = false) {
  // Only LICENCE_UNKNOWN may be retried at once.
  AI_PLUGIN_DISABLED(true), ANDROID_STUDIO(true), COMMUNITY_EDITION(true), PROJECT_MARKED_NO_AI(true),
  LICENCE_UNKNOWN(false, retryNow = true), AI_ALREADY_LICENSED(false);

  fun isFatal(): Boolean = fatal
  fun isAllowedToRetryNow(): Boolean = retryNow
}

/** What the remote promo switch says; without a connection to it, it is unknown. */
enum class RemoteVerdict {
  ALLOWED, FORBIDDEN, UNKNOWN;

  /**
   * Only ALLOWED is positive; UNKNOWN counts as not allowed.
   */
  fun isPositive(): Boolean = this == ALLOWED
}

/** The promo service is not reachable from here: the remote verdict is unknown, and the promo waits. */
internal suspend fun promoRemoteRestrictionVerdict(): RemoteVerdict =
  System.getProperty("llm.promo.remote.verdict")?.let { RemoteVerdict.valueOf(it) } ?: RemoteVerdict.UNKNOWN

/**
 * Checks run in order, so when several reasons hold, the first one is returned.
 */
internal fun isPromoForbiddenGlobal(attempt: Int): PromoForbiddenVerdict? {
  val license: AILicenseState? = aILicenseState.value
  return when {
    // Only a disabled plugin blocks; a missing one does not.
    getLLMPluginInstallationState() == InstallationState.DISABLED -> PromoForbiddenVerdict.AI_PLUGIN_DISABLED
    isAndroidStudio() -> PromoForbiddenVerdict.ANDROID_STUDIO
    PlatformUtils.isCommunityEdition() -> PromoForbiddenVerdict.COMMUNITY_EDITION
    // For attempts 0 to 2, an unread licence asks for a retry; from attempt 3 on, it no longer
    // blocks.
    license == null -> if (attempt < 3) PromoForbiddenVerdict.LICENCE_UNKNOWN else null
    // A user who already has AI is not shown the promo.
    license.aiAvailable -> PromoForbiddenVerdict.AI_ALREADY_LICENSED
    else -> null
  }
}

/**
 * The marker file keeps the promo out of this project only.
 */
internal fun isPromoForbiddenProject(project: Project): PromoForbiddenVerdict? =
  if (AiDisabledProjectMarkerService.getInstance().findMarkerFile(project) != null) PromoForbiddenVerdict.PROJECT_MARKED_NO_AI else null

/** Whether a window of the IDE has the focus (asked on the UI thread). */
internal fun waitForWindowFocus(project: Project): Boolean = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow != null

internal fun showPromoWindow(advisor: AIPromoWindowAdvisor, project: Project) {
  // Marks the promo as shown; the change goes through the service's lock.
  AIPromoWindowAdvisorStateService.getInstance().update { it.copy(wasShown = true) }
  log.info("Promo window shown in ${project.name}")
}
