/*
 * Checks the life of a client's tool window. Handing a model to the manager's per-client map
 * creates the window. Its show, activate and hide calls drive only that client's model state.
 * Removing the model from the map disposes the window.
 */
package com.jetbrains.rdserver

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.ide.model.uiautomation.BeToolWindowPosition
import com.jetbrains.ide.model.uiautomation.BeToolWindowState
import com.jetbrains.rdserver.toolWindow.BackendServerToolWindowManager
import com.intellij.openapi.wm.ToolWindowAnchor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class BackendToolWindowTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun aClientsWindowIsMadeFromTheModelItHandsOverDrivenByItAndGoesWhenTheModelIsRemoved() {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val manager = ToolWindowManager.getInstance(project) as BackendServerToolWindowManager
    // Each call registers a Notes model for a new client and fetches the window while that client
    // is current, because getToolWindow looks windows up by the current client id.
    fun window(client: String) = BeToolWindow(BeLabel(false).apply { text.set("Notes") }, BeToolWindowPosition.Bottom, true, false).let { model ->
      val session = ClientProjectSession(project, ClientKind.REMOTE, client)
      manager.getClientToolWindowModels(session)["Notes"] = model
      Triple(session, model, ClientId.withClientId(session.clientId) { manager.getToolWindow("Notes")!! })
    }
    val (session, model, window) = window("alice")
    // Bob's window exists only so that its model can show that Alice's calls leave it untouched.
    val (_, otherModel, _) = window("bob")
    assertEquals("Notes" to ToolWindowAnchor.BOTTOM, window.stripeTitle to window.anchor)
    window.show(null)
    assertTrue(window.isVisible && !window.isActive)
    window.activate(null, true, true)
    assertEquals(BeToolWindowState.Active, model.state.valueOrNull)
    assertTrue(window.isActive)
    assertEquals(null, otherModel.state.valueOrNull, "the other client's window stays as it was")
    window.hide(null)
    assertFalse(window.isVisible)
    // Removing the entry ends that entry's lifetime in the map view, which unregisters the window
    // and disposes it.
    manager.getClientToolWindowModels(session).remove("Notes")
    assertTrue(window.isDisposed)
  }
}
