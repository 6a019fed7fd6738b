package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.createAgent
import com.intellij.docker.utils.ExternalToolException
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.options.SettingsEditor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The test of a connection as the connection dialog runs it: the editor's fields go into [configuration] on the UI
 * thread, then the client that configuration names (the configurator's own one, if it makes one) must reach its daemon.
 */
fun testConnectionTask(
  callerModalityState: ModalityState,
  configuration: DockerCloudConfiguration,
  editor: SettingsEditor<DockerCloudConfiguration>,
): suspend () -> Unit = {
  withContext(Dispatchers.EDT + callerModalityState.asContextElement()) {
    // Editor fields are read on the EDT. The caller's modality state lets this run while the
    // dialog is open. Fields are applied first so that the client built below uses what was typed.
    editor.applyTo(configuration)
  }
  val cli = DockerConnectionConfigurator.findById(configuration.customConfiguratorId)?.dockerCliCreator?.invoke(configuration)
  val agent = cli?.let { DockerAgent(it.executor) } ?: createAgent(configuration)
  if (!agent.isConnected()) throw ExternalToolException("Cannot connect to the daemon through ${agent.executor.exePath}")
}
