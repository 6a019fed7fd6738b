// Stand-in for the host platform's marks on components about how remote UI sends them: as a control model
// (well "BeControlizable"), or never as one; kept as client properties of the component.
package com.intellij.ui

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import javax.swing.JComponent

object RemoteTransferUIManager {
  private const val WELL_CONTROLIZABLE = "RemoteTransferUIManager.wellBeControlizable"
  private const val FORBIDDEN_IN_LUX = "RemoteTransferUIManager.forbidBeControlizationInLux"

  fun setWellBeControlizable(component: JComponent) = component.putClientProperty(WELL_CONTROLIZABLE, true)

  fun forbidBeControlizationInLux(component: JComponent) = component.putClientProperty(FORBIDDEN_IN_LUX, true)

  fun isWellBeControlizable(component: JComponent): Boolean = component.getClientProperty(WELL_CONTROLIZABLE) == true

  fun isBeControlizationForbiddenInLux(component: JComponent): Boolean = component.getClientProperty(FORBIDDEN_IN_LUX) == true

  fun isBeControlizationForbiddenInLux(editor: Editor): Boolean = (editor as? EditorImpl)?.component?.let(::isBeControlizationForbiddenInLux) ?: false
}
