/*
 * Keeps the promo advisor's one application-wide state, replaced by new copies.
 */
package com.intellij.llmInstaller.ui.promo2

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

/** Holds the promo advisor's state; each update replaces it whole. */
@Service
class AIPromoWindowAdvisorStateService {
  @Volatile var state: AIOnboardingPromoWindowAdvisorState = AIOnboardingPromoWindowAdvisorState()
    private set

  /**
   * Locking makes concurrent updates apply one after another, so none is lost; reads skip the lock
   * and rely on the volatile field.
   */
  fun update(change: (AIOnboardingPromoWindowAdvisorState) -> AIOnboardingPromoWindowAdvisorState) = synchronized(this) {
    state = change(state)
  }

  companion object {
    fun getInstance(): AIPromoWindowAdvisorStateService = service()
  }
}
