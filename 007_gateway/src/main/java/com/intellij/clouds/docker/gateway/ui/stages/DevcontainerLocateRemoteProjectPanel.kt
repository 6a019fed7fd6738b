package com.intellij.clouds.docker.gateway.ui.stages

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.jetbrains.gateway.welcomeScreen.MultistagePanel
import javax.swing.JComponent
import javax.swing.JTextField

/**
 * The stage naming the project folder in the devcontainer.
 */
class DevcontainerLocateRemoteProjectPanel : MultistagePanel<DevcontainerDeployContext.Gateway> {
  /**
   * A 40-column field. This class never reads its text.
   */
  override val component: JComponent = JTextField(40)
}
