// Stand-in for the host platform's intentions found at a caret, by kind, as the menu offers them.
package com.intellij.codeInsight.intention.impl

import com.intellij.openapi.util.Iconable
import javax.swing.Icon

class CachedIntentions {
  val errorFixes = LinkedHashSet<IntentionActionWithTextCaching>()
  val inspectionFixes = LinkedHashSet<IntentionActionWithTextCaching>()
  val intentions = LinkedHashSet<IntentionActionWithTextCaching>()
  val gutters = LinkedHashSet<IntentionActionWithTextCaching>()
  val notifications = LinkedHashSet<IntentionActionWithTextCaching>()

  /** All of them, error fixes first. */
  val allActions: List<IntentionActionWithTextCaching> get() = (errorFixes + inspectionFixes + intentions + gutters + notifications).toList()

  fun getIcon(action: IntentionActionWithTextCaching): Icon? = (action.action as? Iconable)?.getIcon(0)
}
