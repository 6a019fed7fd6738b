// Stand-in for the host platform's intention offered in a menu: the action, its text as of then, its sub-options.
package com.intellij.codeInsight.intention.impl

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.ShortcutSet

class IntentionActionWithTextCaching @JvmOverloads constructor(
  val action: IntentionAction,
  val optionActions: List<IntentionAction> = emptyList(),
  /** The offset the fix was found at, or -1. */
  val fixOffset: Int = -1,
) {
  val text: String = action.text

  companion object {
    /** The keys that run [action], when it is also an action with keys. */
    @JvmStatic fun getShortcutSet(action: IntentionAction): ShortcutSet? = (action as? AnAction)?.shortcutSet?.takeIf { it.keyStrokes.isNotEmpty() }
  }
}
