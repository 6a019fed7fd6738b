package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.info

import javax.swing.JPanel

/**
 * Appends each panel in list order; an empty list changes nothing.
 */
private fun MLCompletionProposalsList.addFiltered(panels: List<JPanel>) {
  panels.forEach {
    itemsPanel.add(it)
  }
}
