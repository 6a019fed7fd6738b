// Stand-in for the remote-development launcher's stage of a multi-stage panel.
package com.jetbrains.gateway.welcomeScreen

import javax.swing.JComponent

interface MultistagePanel<T> {
  val component: JComponent
}
