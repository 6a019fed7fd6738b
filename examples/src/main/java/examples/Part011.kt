package examples

import com.intellij.cwm.plugin.driver.RemoteDriverHostService
import com.intellij.cwm.plugin.driver.RobotHostServiceImpl
import com.intellij.cwm.plugin.driver.SendEventAction
import com.intellij.openapi.components.service
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.LxRobotEvent
import kotlinx.coroutines.runBlocking

/** 011_driver: the host sends robot events to the client over the robot model. */
object Part011 {
  @JvmStatic
  fun main(args: Array<String>) = runBlocking {
    // The application-level instance, the same one any other caller of service gets.
    val receiver = service<RobotHostServiceImpl>()
    // Prints null when companions returns null, since the let is then skipped.
    println("companion table: ${RemoteDriverHostService.companions()?.let { "present (${it.size} entries)" }}")

    // a client not yet answering: the event fails
    try {
      SendEventAction(receiver, LxRobotEvent("keyPress", listOf(10))).run()
    } catch (e: IllegalStateException) {
      println("before the client answers: ${e.message}")
    }

    // the client plays each event it is sent
    receiver.luxRobotModel.robotEvent.set(null, null) { _, event -> println("client plays: $event"); RdTask.fromResult(Unit) }
    SendEventAction(receiver, LxRobotEvent("mouseMove", listOf(120, 40))).run()
    SendEventAction(receiver, LxRobotEvent("keyPress", listOf(65))).run()
  }
}
