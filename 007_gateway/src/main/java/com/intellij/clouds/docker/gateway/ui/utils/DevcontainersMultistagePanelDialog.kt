/*
 * Shows a list of stage panels in a dialog. The dialog's container reports back to it when the
 * stages finish or are backed out of.
 */
package com.intellij.clouds.docker.gateway.ui.utils

import com.intellij.clouds.docker.gateway.DevcontainerDeployContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.gateway.welcomeScreen.MultistagePanel
import com.jetbrains.gateway.welcomeScreen.MultistagePanelContainer
import com.jetbrains.gateway.welcomeScreen.MultistagePanelDelegate
import javax.swing.JComponent

/**
 * A dialog of stages: done closes it with OK, back out of the first cancels it.
 */
class DevcontainersMultistagePanelDialog<T : DevcontainerDeployContext>(project: Project?, context: T, panels: List<MultistagePanel<T>>) : DialogWrapper(project) {
  val container = MultistagePanelContainer(panels, context, object : MultistagePanelDelegate<T> {
    // The context argument goes unused here.
    override fun onMultistagePanelDone(context: T) = doOKAction()
    override fun onMultistagePanelBack(context: T) = doCancelAction()
  })

  /**
   * Runs after container is initialized, because DialogWrapper.init calls createCenterPanel, which
   * returns it.
   */
  init {
    init()
  }

  override fun createCenterPanel(): JComponent = container
}
