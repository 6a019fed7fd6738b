package com.intellij.ml.inline.completion.impl.diagnostic.ui.completions

internal suspend fun MLCompletionsLogTabs.insertItem(item: MLCompletionLogItem) {
  // Inserting at index 0 keeps the newest item first in the list.
  originalModel.add(0, item)
}
