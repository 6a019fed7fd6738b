/*
 * Tests two common jobs: the availability check, whose extension point the test fills, and a call
 * session's joining flow together with the action that opens the call window. Both tests need a
 * running IDE application, because they use extension points, the project manager and the action
 * manager.
 */
package com.intellij.cwm.plugin.common

import com.intellij.cwm.plugin.common.telephony.OpenCallWindowAction
import com.intellij.cwm.plugin.common.telephony.TelephonySession
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindowManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files

class CommonJobsTest {
  /**
   * An extension that answers availability with a fixed value.
   */
  private class Fixed(private val available: Boolean) : CodeWithMeAvailabilityService() {
    override fun isAvailable() = available
  }

  @Test
  fun `available without extensions, and only while every extension of the plugin's point says so`() {
    val point = ExtensionPointName.create<CodeWithMeAvailabilityService>("com.intellij.cwm.common.availabilityService").point
    assertTrue(CodeWithMeAvailabilityService.isAvailable())
    val disposable = Disposer.newDisposable()
    point.registerExtension(Fixed(true), disposable)
    assertTrue(CodeWithMeAvailabilityService.isAvailable())
    // One false extension outweighs the true one already registered.
    point.registerExtension(Fixed(false), disposable)
    assertFalse(CodeWithMeAvailabilityService.isAvailable())
    // Disposing the shared disposable unregisters both extensions, so the point is empty again
    // afterwards.
    Disposer.dispose(disposable)
  }

  @Test
  fun `joining a call opens the call window unless it is in the browser, and the conference's answer ends the joining`() = runBlocking<Unit> {
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("call").toString())!!
    val window = ToolWindowManager.getInstance(project).registerToolWindow(OpenCallWindowAction.CALL_TOOL_WINDOW_ID)
    // The integer is only the call value; TelephonySession takes any type for it.
    val inBrowser = TelephonySession(project, 1).apply { isCallInBrowser.set(true) }
    inBrowser.joinCall()
    // The call is in the browser, so joining leaves the window hidden.
    assertFalse(window.isVisible)
    inBrowser.onConferenceConnected()
    assertEquals(true to false, inBrowser.conferenceJoined.value to inBrowser.joiningCall.value)

    val notJoining = TelephonySession(project, 2)
    // A session that never began joining stays not joined when the conference answers.
    notJoining.onConferenceConnected()
    assertFalse(notJoining.conferenceJoined.value)

    val action = ActionManager.getInstance().getAction("CodeWithMe.OpenCallWindow")!!
    // The data context answers only the project key, which the action needs to find the tool
    // window.
    action.actionPerformed(AnActionEvent.createFromAnAction(action, null, "test", DataContext { if (it == CommonDataKeys.PROJECT.name) project else null }))
    assertTrue(window.isVisible)
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
