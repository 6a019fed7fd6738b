// Stand-in for the host platform's disclosure button: a button that leads to a page of more.
package com.intellij.ui.components

import javax.swing.JButton

open class DisclosureButton : JButton() {

  companion object {
    @JvmStatic fun createSmallButton(): DisclosureButton = DisclosureButton().also { it.font = it.font.deriveFont(it.font.size2D - 1) }
  }
}
