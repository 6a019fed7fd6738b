// Stand-in for the host platform's item of the status-bar widget of language services.
package com.intellij.platform.lang.lsWidget

abstract class LanguageServiceWidgetItem {
  abstract val statusBarTooltip: String
}
