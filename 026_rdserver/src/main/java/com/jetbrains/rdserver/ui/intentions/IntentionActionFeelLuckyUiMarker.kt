/*
 * Wraps an intention action in a marker object that can only be created through the companion's
 * createToken factory.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.intention.IntentionAction
import com.jetbrains.rdserver.ui.feelLuckUi.FeelLuckyUiMarker

/** Marks an intention invoked from a client's menu. */
class IntentionActionFeelLuckyUiMarker private constructor(val action: IntentionAction) : FeelLuckyUiMarker {
  companion object {
    fun createToken(action: IntentionAction) = IntentionActionFeelLuckyUiMarker(action)
  }
}
