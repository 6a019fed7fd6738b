/*
 * A stage panel that offers one radio button per build source, with the preselected source
 * checked.
 */
package com.intellij.clouds.docker.gateway.ui.stages.setup

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.jetbrains.gateway.welcomeScreen.MultistagePanel
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JRadioButton

/**
 * The stage choosing where the sources come from.
 */
class DevcontainerSetupBuildContextStagePanel<T : DevcontainerDeployContext>(lifetime: Lifetime, val preselected: BuildSource?) : MultistagePanel<T> {
  enum class BuildSource { VCS_PROJECT, LOCAL_PROJECT }

  override val component: JComponent = JPanel().apply {
    val group = ButtonGroup()
    // The group lets only one button be checked; with preselected null, none starts checked.
    BuildSource.entries.forEach { add(JRadioButton(it.name, it == preselected).also(group::add)) }
  }

  /**
   * For example, null gives "setup (no source chosen)" and LOCAL_PROJECT gives "setup
   * (LOCAL_PROJECT)".
   */
  override fun toString(): String = "setup (${preselected ?: "no source chosen"})"
}
