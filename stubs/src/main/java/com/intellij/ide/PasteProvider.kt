// Stand-in for the host platform's paste into what a data context selects.
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext

interface PasteProvider {
  fun isPastePossible(dataContext: DataContext): Boolean
  fun performPaste(dataContext: DataContext)
}
