// Stand-in for the host platform's options of an action popup.
package com.intellij.ui.popup

import com.intellij.openapi.util.Condition

class ActionPopupOptions private constructor(
  val showNumbers: Boolean, val useAlphaAsNumbers: Boolean, val showDisabledActions: Boolean, val honorActionMnemonics: Boolean,
  val maxRowCount: Int, val autoSelection: Boolean, val preselectCondition: Condition<*>?,
) {
  companion object {
    @JvmStatic
    fun create(showNumbers: Boolean, useAlphaAsNumbers: Boolean, showDisabledActions: Boolean, honorActionMnemonics: Boolean,
               maxRowCount: Int, autoSelection: Boolean, preselectCondition: Condition<*>?): ActionPopupOptions =
      ActionPopupOptions(showNumbers, useAlphaAsNumbers, showDisabledActions, honorActionMnemonics, maxRowCount, autoSelection, preselectCondition)
  }
}
