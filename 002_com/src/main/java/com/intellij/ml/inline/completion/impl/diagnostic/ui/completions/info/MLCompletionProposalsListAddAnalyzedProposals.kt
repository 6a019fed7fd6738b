package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.info

import javax.swing.JPanel

/**
 * Rows land after whatever itemsPanel already holds, keeping list order.
 */
private fun MLCompletionProposalsList.addAnalyzed(panels: List<JPanel>) {
  panels.forEach {
    itemsPanel.add(it)
  }
}
