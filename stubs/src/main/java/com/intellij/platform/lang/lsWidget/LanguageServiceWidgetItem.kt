// Stand-in for the host platform's item of the status-bar widget of language services.
package com.intellij.platform.lang.lsWidget

import com.intellij.openapi.actionSystem.AnAction
import javax.swing.Icon

abstract class LanguageServiceWidgetItem {
  abstract val statusBarTooltip: String
  open val statusBarIcon: Icon? get() = null

  /** Where the item stands in the widget's popup. */
  open val widgetActionLocation: LanguageServicePopupSection get() = LanguageServicePopupSection.Other

  /** What clicking the item does. */
  abstract fun createWidgetMainAction(): AnAction

  /** The actions shown beside the item. */
  open fun createWidgetInlineActions(): List<AnAction> = emptyList()
}
