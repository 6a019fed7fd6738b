// Stand-in for the host platform's builder of a popup around a component.
package com.intellij.openapi.ui.popup

import com.intellij.ui.popup.AbstractPopup
import javax.swing.JComponent

class ComponentPopupBuilder(private val component: JComponent, private val preferredFocusedComponent: JComponent?) {
  private var title: String? = null
  private var requestFocus = true

  fun setTitle(title: String?): ComponentPopupBuilder = also { this.title = title }
  fun setRequestFocus(requestFocus: Boolean): ComponentPopupBuilder = also { this.requestFocus = requestFocus }

  /**
   * The platform focuses preferredFocusedComponent on opening; here it is unused.
   */
  fun createPopup(): JBPopup = AbstractPopup(component, title).also { it.setRequestFocus(requestFocus) }
}
