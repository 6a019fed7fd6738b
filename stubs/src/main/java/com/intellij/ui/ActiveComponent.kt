// Stand-in for the host platform's component a popup's title bar shows on its right.
package com.intellij.ui

import javax.swing.JComponent

interface ActiveComponent {
  fun getComponent(): JComponent

  abstract class Adapter : ActiveComponent
}
