/*
 * A build stage panel whose only component is a read-only text area of 10 rows by 60 columns.
 */
package com.intellij.clouds.docker.gateway.ui.stages.build

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.intellij.openapi.project.Project
import com.jetbrains.gateway.welcomeScreen.MultistagePanel
import com.jetbrains.gateway.welcomeScreen.MultistagePanelDelegate
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JTextArea

/**
 * The stage showing the devcontainer's build output.
 */
class DevcontainerBuildingStagePanel<T : DevcontainerDeployContext>(
  project: Project?, delegate: MultistagePanelDelegate<T>, lifetime: Lifetime, val setupSkipped: Boolean,
) : MultistagePanel<T> {
  override val component: JComponent = JTextArea(10, 60).apply { isEditable = false }

  /**
   * For example, setupSkipped true gives "build (setup skipped)" and false gives "build (setup
   * done)".
   */
  override fun toString(): String = "build (setup ${if (setupSkipped) "skipped" else "done"})"
}
