package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions.info

import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ui.SimpleColoredComponent

private fun MLCompletionProposalsList.addGroups(groups: Map<RawMLCompletionProposal, List<RawMLCompletionProposal>>) {
  // Each group's header row goes in before its members, keeping them contiguous.
  groups.forEach { (group, elements) ->
    val groupComponent = SimpleColoredComponent()
    groupComponent.append(group.suggestion)
    itemsPanel.add(groupComponent)

    // Group members whose suggestion equals the group's own are not repeated
    for (element in elements) {
      if (element.suggestion == group.suggestion) continue
      val groupItemComponent = SimpleColoredComponent()
      // Leading spaces indent members beneath their header; details attributes set them apart.
      groupItemComponent.append("    ${element.suggestion}", MLCompletionProposalsList.detailsTextAttributes)
      itemsPanel.add(groupItemComponent)
    }
  }
}
