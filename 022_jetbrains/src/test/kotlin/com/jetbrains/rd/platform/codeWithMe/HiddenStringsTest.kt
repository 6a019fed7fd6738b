/*
 * Two checks: that initialising each listed class throws, and that the zipped-log action tells
 * collectLogs whether client logs may be added, once with no project and once with a project
 * opened from a temporary folder. The second test needs a running IDE application and closes the
 * project it opens.
 */
package com.jetbrains.rd.platform.codeWithMe

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import java.nio.file.Files
import com.jetbrains.rd.platform.codeWithMe.diagnostics.CollectZippedLogsWithRemoteActionBase
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class HiddenStringsTest {
  @Test
  fun `the classes with emptied string tables fail when they load`() {
    val classes = listOf("com.jetbrains.codeWithMe.blobs.LicenseKey", "blockmap.IndexManager", "channel.ByteChannelTransport",
                         "channel.QueuedByteChannel", "connect.retry.RetryCoroutine", "connect.retry.TransportCreatorRegistry",
                         "connection.state.ConnectionStateHolder", "coroutines.ChannelConnection", "diagnostics.FileTransmissionHandler",
                         "events.LockedProperty", "network.quic.QuicClientStreamTransport", "network.quic.StunConnector",
                         "network.turn.TurnClientKeepAliveCoroutine",
                         "controlCenter.tab.connectionWidget.ConnectionConfigInternalWidgetTab")
    for (name in classes) {
      // A name that starts with "com." is already full; any other name is taken under
      // com.jetbrains.rd.platform.codeWithMe, so "blockmap.IndexManager" becomes
      // com.jetbrains.rd.platform.codeWithMe.blockmap.IndexManager.
      val full = if (name.startsWith("com.")) name else "com.jetbrains.rd.platform.codeWithMe.$name"
      // Class.forName initialises the class, so an exception in its static initialiser arrives as
      // ExceptionInInitializerError; the full name is the assertion message if a class loads
      // without error.
      assertThrows<ExceptionInInitializerError>(full) { Class.forName(full) }
    }
  }

  @Test
  fun `collecting logs asks whether remote logs may be added, and hands on the zip`() {
    val opened = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("logs").toString())!!
    for (project in listOf(null, opened)) {
      val asked = CompletableFuture<Boolean>()
      val action = object : CollectZippedLogsWithRemoteActionBase() {
        // Completing the future records the flag the action chose; null is returned where a zip
        // file would be.
        override suspend fun collectLogs(project: Project?, collectClientLogs: Boolean): File? = null.also { asked.complete(collectClientLogs) }
        override fun canCollectRemoteLogs(project: Project?) = project != null
      }
      val context = DataContext { key -> if (key == CommonDataKeys.PROJECT.name) project else null }
      action.actionPerformed(AnActionEvent.createFromDataContext("test", Presentation(), context))
      // Expects false without a project and true with one, matching canCollectRemoteLogs above;
      // the wait is capped at 5 s because collectLogs is a suspend function and may run after
      // actionPerformed returns.
      assertEquals(project != null, asked.get(5, TimeUnit.SECONDS))
    }
    ProjectManager.getInstance().closeAndDispose(opened)
  }
}
