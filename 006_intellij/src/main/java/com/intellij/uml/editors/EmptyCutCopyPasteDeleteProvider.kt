package com.intellij.uml.editors

import com.intellij.ide.CopyProvider
import com.intellij.ide.CutProvider
import com.intellij.ide.DeleteProvider
import com.intellij.ide.PasteProvider
import com.intellij.openapi.actionSystem.DataContext

/** Clipboard and delete actions of a diagram's editor façade: there is no text to cut, copy, paste or delete. */
object EmptyCutCopyPasteDeleteProvider : CutProvider, CopyProvider, PasteProvider, DeleteProvider {
  override fun performCut(dataContext: DataContext) {}
  override fun performCopy(dataContext: DataContext) {}
  /**
   * Paste and delete report themselves impossible, so their actions stay off. The perform calls do
   * nothing if reached anyway.
   */
  override fun isPastePossible(dataContext: DataContext): Boolean = false
  override fun performPaste(dataContext: DataContext) {}
  override fun canDeleteElement(dataContext: DataContext): Boolean = false
  override fun deleteElement(dataContext: DataContext) {}
}
