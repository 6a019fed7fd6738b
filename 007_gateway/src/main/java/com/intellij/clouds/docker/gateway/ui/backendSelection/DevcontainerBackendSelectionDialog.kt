/*
 * Offers the products shown in Gateway in a combo box and exposes the one the user picks.
 */
package com.intellij.clouds.docker.gateway.ui.backendSelection

import com.intellij.clouds.docker.gateway.DockerHighLevelHostAccessor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct
import kotlinx.coroutines.CoroutineScope
import javax.swing.JComboBox
import javax.swing.JComponent

/**
 * Chooses the IDE backend to start in the devcontainer.
 */
class DevcontainerBackendSelectionDialog(project: Project?, scope: CoroutineScope, val hostAccessor: DockerHighLevelHostAccessor) : DialogWrapper(project) {
  /**
   * Enum order is kept, and a non-empty list starts with its first product selected.
   */
  private val products = JComboBox(IntelliJPlatformProduct.entries.filter { it.showInGateway }.toTypedArray())

  val selectedIde: IntelliJPlatformProduct? get() = products.selectedItem as IntelliJPlatformProduct?

  init {
    // Runs after products is set, because DialogWrapper.init builds the panel through
    // createCenterPanel.
    init()
  }

  override fun createCenterPanel(): JComponent = products
}
