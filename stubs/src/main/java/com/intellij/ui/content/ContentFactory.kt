// Stand-in for the host platform's maker of tool-window contents.
package com.intellij.ui.content

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import javax.swing.JComponent

@Service
class ContentFactory {
  /**
   * isLockable is ignored here, unlike the platform's factory.
   */
  fun createContent(component: JComponent, displayName: String?, isLockable: Boolean): Content = Content(component, displayName.orEmpty())

  companion object {
    @JvmStatic fun getInstance(): ContentFactory = ApplicationManager.getApplication().getService(ContentFactory::class.java)
  }
}
