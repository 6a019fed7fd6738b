package com.intellij.ml.inline.completion.impl.diagnostic.ui.caches

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import javax.swing.JPanel

internal suspend fun CachesWindow.updateUiPanels(newDisposable: Disposable, rawComponents: List<JPanel>, analyzedComponents: List<JPanel>) {
  // Old panels are cleared and their disposable released before the new ones are added, so
  // components from the previous update never sit beside the new set.
  rawCachePanel.removeAll()
  analyzedCachePanel.removeAll()
  Disposer.dispose(itemsDisposable)
  itemsDisposable = newDisposable
  rawComponents.forEach { rawCachePanel.add(it) }
  analyzedComponents.forEach { analyzedCachePanel.add(it) }
}
