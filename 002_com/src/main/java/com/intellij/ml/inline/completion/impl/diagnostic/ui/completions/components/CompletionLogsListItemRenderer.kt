/*
 * Renders each log item as a single opaque label. The text joins the id, type, client name, state,
 * shown-of-proposed counts, the time to results and the cache kind, and failed requests are
 * coloured red.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.components

import com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.MLCompletionLogItem
import com.intellij.ui.JBColor
import com.intellij.util.ui.UIUtil
import java.awt.Component
import java.time.Duration
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer

/** A row of the log tabs: the request, its client and state, and how long it took to its results. */
internal object CompletionLogsListItemRenderer : ListCellRenderer<MLCompletionLogItem> {
  override fun getListCellRendererComponent(
    list: JList<out MLCompletionLogItem>, value: MLCompletionLogItem, index: Int, isSelected: Boolean, cellHasFocus: Boolean,
  ): Component {
    // Shown only when both times are known. For example, results 250 ms after invocation give " in
    // 250 ms".
    val took = if (value.invokedTimestamp != null && value.resultsTimestamp != null) {
      " in ${Duration.between(value.invokedTimestamp, value.resultsTimestamp).toMillis()} ms"
    } else ""
    val cache = value.pluginCacheType?.let { ", cached ($it)" } ?: ""
    // Example: "#7 COMPLETION client: SUCCEEDED, 1 of 3 in 250 ms". A null name leaves an empty
    // gap before the colon.
    val text = "#${value.id} ${value.type} ${value.name ?: ""}: ${value.state}, ${value.results.results} of ${value.results.proposals}$took$cache"
    return JLabel(text).apply {
      isOpaque = true
      // Opaque is needed for the selection-aware background to be painted.
      background = UIUtil.getListBackground(isSelected, cellHasFocus)
      foreground = when (value.state) {
        // A failed row stays red even when it is selected.
        MLCompletionLogItem.State.FAILED -> JBColor.RED
        else -> UIUtil.getListForeground(isSelected, cellHasFocus)
      }
    }
  }
}
