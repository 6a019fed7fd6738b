/*
 * Checks the DropConnectionInternal action end to end over a real loopback socket pair. A remote
 * client session is registered for a freshly opened project, and its protocol manager gets one
 * serialization context that wraps the server-side accepted socket. The action's visibility is
 * then checked against the internal-mode system property and the manager's connected flag.
 * Performing the action must close that accepted socket, which the client sees as end of stream.
 * tearDown disposes the registration and clears the property, so later tests start outside
 * internal mode.
 */
package com.jetbrains.rdserver

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.platform.codeWithMe.protocol.wire.socket.SocketWire
import com.jetbrains.rdserver.protocol.ProtocolManager
import com.jetbrains.rdserver.protocol.ProtocolSession
import com.jetbrains.rdserver.protocol.SerializationContext
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Path

class DropConnectionInternalActionTest {
  @TempDir
  lateinit var dir: Path
  /**
   * Parent of the client session registration; disposing it in tearDown unregisters the session.
   */
  private val connection = Disposer.newDisposable()

  @AfterEach
  fun tearDown() {
    Disposer.dispose(connection)
    System.clearProperty("idea.is.internal")
  }

  @Test
  fun showsInInternalModeWithAConnectedClientAndEndsItsSocketWire() {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val action = ActionManager.getInstance().getAction("DropConnectionInternal")!!
    // A fresh event is built for each check because update writes visibility into that event's
    // presentation; the data context answers null for every key.
    fun event() = AnActionEvent.createFromAnAction(action, null, "test", DataContext { null })
    // Port 0 lets the OS pick a free port, and a backlog of 1 is enough for the single client.
    ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
      val client = Socket(InetAddress.getLoopbackAddress(), server.localPort)
      val wire = server.accept()
      val session = ClientAppSession(ClientId("remote"), ClientKind.REMOTE)
      ClientSessionsUtil.register(ClientProjectSession(session.clientId, project, ClientKind.REMOTE, "remote", session), connection)
      val manager = ProtocolManager.getInstance(session)
      // The wire wraps the server-accepted end, so closing it is what the client socket observes.
      manager.getSerializationContexts().add(SerializationContext(ProtocolSession(ProtocolSession.WiredProtocol("p", SocketWire(SocketWire.Transport(wire))))))
      manager.connected.set(true)

      assertFalse(event().also(action::update).presentation.isVisible, "hidden outside internal mode")
      System.setProperty("idea.is.internal", "true")
      assertTrue(event().also(action::update).presentation.isVisible)
      action.actionPerformed(event())
      assertTrue(wire.isClosed)
      // A read that returns -1 means the peer has closed its end.
      assertEquals(-1, client.getInputStream().read())
      manager.connected.set(false)
      assertFalse(event().also(action::update).presentation.isVisible, "hidden once no client is connected")
    }
  }
}
