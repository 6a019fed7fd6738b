// Stand-in for the host platform's toolbar of actions: the Swing component it shows in.
package com.intellij.openapi.actionSystem

import javax.swing.JComponent

interface ActionToolbar {
  val component: JComponent
}
