/*
 * Drives the Docker connections settings page through its own toolbar actions: it adds servers per
 * tool, applies them, and removes or resets them. The outcome is checked against the servers
 * stored in RemoteServersManager and the rows of the page's tree.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudType
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.remoteServer.configuration.RemoteServersManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import javax.swing.JSplitPane
import javax.swing.JScrollPane
import javax.swing.JPanel
import javax.swing.JTree

class DockerConnectionsListConfigurableTest {
  /**
   * Names of the stored Docker-type servers, which change only when apply() runs.
   */
  private fun names() = RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance()).map { it.name }

  @Test
  fun `a server is added per tool, applied, removed and reset`() {
    val list = DockerConnectionsListConfigurable()
    // The tree sits in the second child of the panel on the left of the split pane, inside a
    // scroll pane.
    val tree = (((list.createComponent() as JSplitPane).leftComponent as JPanel).getComponent(1) as JScrollPane).viewport.view as JTree
    // The first toolbar action is a group with one add action per tool, in the order docker,
    // podman, colima, minikube.
    val tools = (list.toolbarActions[0] as ActionGroup).getChildren(null)
    assertEquals(listOf("docker.tool.name", "podman.tool.name", "colima.tool.name", "minikube.tool.name"), tools.map { it.templatePresentation.text })
    tools.take(2).forEach { list.perform(it) }
    list.perform(tools[0])
    list.apply()
    // Adding docker, podman and then docker again names the third server "docker.tool.name (2)".
    assertEquals(listOf("docker.tool.name", "podman.tool.name", "docker.tool.name (2)"), names())
    tree.setSelectionRow(1)
    // The second toolbar action removes the selected row; row 1 is the podman server.
    list.perform(list.toolbarActions[1])
    list.perform(tools[3])
    list.reset()
    // reset() drops the unapplied removal and the unapplied minikube server, bringing back the
    // three applied rows.
    assertEquals(3, tree.rowCount)
    tree.setSelectionRow(1)
    list.perform(list.toolbarActions[1])
    list.apply()
    assertEquals(listOf("docker.tool.name", "docker.tool.name (2)"), names())
  }
}
