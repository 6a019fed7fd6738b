package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.info

import javax.swing.JPanel

/**
 * Appends in list order after existing rows; an empty list adds nothing.
 */
private fun MLCompletionProposalsList.add(proposalComponents: List<JPanel>) {
  proposalComponents.forEach {
    itemsPanel.add(it)
  }
}
