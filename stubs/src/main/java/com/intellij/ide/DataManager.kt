// Stand-in for the host platform's data manager: the data context of a component (its project, if it has one).
package com.intellij.ide

import com.intellij.openapi.actionSystem.DataContext
import java.awt.Component
import javax.swing.JComponent

class DataManager {
  /** The data a component and its ancestors hold as client properties by data id. */
  fun getDataContext(component: Component?): DataContext = DataContext { id ->
    generateSequence(component) { it.parent }.filterIsInstance<JComponent>().firstNotNullOfOrNull { it.getClientProperty(id) }
  }

  companion object {
    private val instance = DataManager()
    @JvmStatic fun getInstance(): DataManager = instance
  }
}
