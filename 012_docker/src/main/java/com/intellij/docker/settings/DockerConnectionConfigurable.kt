/*
 * Holds the executable editor shown in one server's connection settings, and passes isModified,
 * apply and reset through to it against the same configuration. The editor is picked once, at
 * construction, and is then reset from the configuration. Disposing this cancels the coroutine
 * scope handed to the editor, while the editor itself is disposed as a registered child.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.connection.PODMAN_DEFAULT_EXECUTABLE
import com.intellij.docker.connection.PodmanConnectionExecutableEditor
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import javax.swing.JComponent

/**
 * The connection settings of one server: the executable editor of the configurator the configuration selects, else
 * the one of its tool (Podman's or the default Docker one).
 */
class DockerConnectionConfigurable(
  private val containerManagementTool: ContainerManagementTool?,
  private val configuration: DockerCloudConfiguration,
) : Disposable {
  /**
   * The SupervisorJob keeps one failed editor task from cancelling the others; dispose cancels
   * them all.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  /**
   * createEditors suspends and is run blocking here. A null result falls through to the tool's
   * default editor, just as when no configurator is selected.
   */
  private val executableEditor: DockerConnectionConfigurator.ContributedExecutableEditor =
    DockerConnectionConfigurator.EP_NAME.extensionList.firstOrNull { it.isShouldBeSelected(configuration) }
      ?.let { runBlocking { it.createEditors(DockerConnectionConfigurator.ConfiguratorContext(scope, containerManagementTool)) }?.executableEditor }
    ?: if (containerManagementTool is PodmanTool) PodmanConnectionExecutableEditor(scope, PODMAN_DEFAULT_EXECUTABLE) {}
    else DockerConnectionConfigurator.DockerContributedExecutableEditor(scope) {}

  init {
    Disposer.register(this, executableEditor)
    reset()
  }

  val editor: DockerConnectionConfigurator.ContributedExecutableEditor get() = executableEditor

  fun createComponent(): JComponent = executableEditor.component

  fun isModified(): Boolean = executableEditor.isModified(configuration)

  fun apply() = executableEditor.applyTo(configuration)

  fun reset() = executableEditor.resetFrom(configuration)

  override fun dispose() = scope.cancel()
}
