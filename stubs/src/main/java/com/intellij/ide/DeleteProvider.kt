// Stand-in for the host platform's delete provider: deletes what a data context selects.
package com.intellij.ide

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DataContext

interface DeleteProvider {
  fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  fun deleteElement(dataContext: DataContext)
  fun canDeleteElement(dataContext: DataContext): Boolean
}
