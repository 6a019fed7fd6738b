/*
 * Checks that an event sent through SendEventAction reaches the handler set on the robot model's
 * event call, once and unchanged.
 */
package com.intellij.cwm.plugin.driver

import com.intellij.openapi.components.service
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.LxRobotEvent
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Test

class SendEventActionTest {
  @Test
  fun eventReachesTheClientThatPlaysIt() {
    val receiver = service<RobotHostServiceImpl>()
    val played = mutableListOf<LxRobotEvent>()
    // The handler records each event and answers at once with a finished task.
    receiver.luxRobotModel.robotEvent.set(null, null) { _, event -> played.add(event); RdTask.fromResult(Unit) }
    val event = LxRobotEvent("keyPress", listOf(65))
    // The driver host service must be registered.
    assertNotNull(RemoteDriverHostService.companions())
    runBlocking { SendEventAction(receiver, event).run() }
    assertEquals(listOf(event), played)
  }

}
