package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.info

import javax.swing.JPanel

/**
 * Returns the panel itself, as Swing's Container.add returns its argument.
 */
private fun MLCompletionProposalsList.addFilterModelResponse(panel: JPanel) = itemsPanel.add(panel)
