// Stand-in for the host platform's content of a tool window: a named component with user data.
package com.intellij.ui.content

import com.intellij.openapi.util.UserDataHolderBase
import javax.swing.JComponent

class Content(val component: JComponent, val displayName: String) : UserDataHolderBase() {
  var isCloseable: Boolean = true
}
