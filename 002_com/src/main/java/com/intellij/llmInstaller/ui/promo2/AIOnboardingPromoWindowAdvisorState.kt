package com.intellij.llmInstaller.ui.promo2

import com.intellij.util.ThreeState

/** What the promo advisor decided and tried so far. */
data class AIOnboardingPromoWindowAdvisorState(
  val attempts: Int = 0,
  val lastMileAttempts: Int = 0,
  val shouldShowNextTime: ThreeState = ThreeState.UNSURE,
  val wasShown: Boolean = false,
)
