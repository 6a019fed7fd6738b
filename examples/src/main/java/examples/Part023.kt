/*
 * Points the status service at a temporary installation directory and installer directory through
 * system properties. It then rewrites the installation's build file between checks and prints the
 * status the service reports, along with the link texts of a promo banner shown in a window. Each
 * check resets the status to Unknown, asks for an update, waits for the first other value, and
 * pauses before reading the banner's buttons on the event thread. At the end the banner's
 * coroutine scope is cancelled and the window disposed.
 */
package examples

import com.jetbrains.gateway.welcomeScreen.toolbox.ToolboxPromoPanel
import com.jetbrains.gateway.welcomeScreen.toolbox.ToolboxStatus
import com.jetbrains.gateway.welcomeScreen.toolbox.ToolboxStatusService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.awt.Container
import java.nio.file.Files
import javax.swing.AbstractButton
import javax.swing.JFrame
import javax.swing.SwingUtilities

/** 023_toolbox: the welcome screen's toolbox status on several installations, and the promo banner in a window. */
object Part023 {
  @JvmStatic
  fun main(args: Array<String>) {
    val dir = Files.createTempDirectory("part023")
    val installation = dir.resolve("toolbox")
    val downloads = Files.createDirectories(dir.resolve("downloads"))
    // Both properties are set before the service is first obtained.
    System.setProperty("toolbox.installation.dir", installation.toString())
    System.setProperty("toolbox.installer.dir", downloads.toString())
    // An empty installer archive whose file name carries a version; only its presence and name are
    // provided.
    Files.createFile(downloads.resolve("jetbrains-toolbox-2.5.1.tar.gz"))
    val service = ToolboxStatusService.getInstance()

    // the banner, shown as the welcome screen shows it; its link follows the status
    val scope = CoroutineScope(Dispatchers.Default)
    // lateinit because the frame is assigned inside the event-thread lambda.
    lateinit var frame: JFrame
    SwingUtilities.invokeAndWait {
      frame = JFrame("Part023").apply { contentPane.add(ToolboxPromoPanel(scope)); pack(); isVisible = true }
    }

    fun check(what: String) {
      val status = runBlocking {
        // Resetting to Unknown first keeps the wait below from returning the previous check's
        // status.
        service.toolboxStatus.value = ToolboxStatus.Unknown
        service.updateToolboxStatus()
        // first suspends until the state flow holds a value other than Unknown.
        service.toolboxStatus.first { it != ToolboxStatus.Unknown }
      }
      // A fixed pause lets the banner react to the new status; a pause that is too short would
      // print the previous link text.
      Thread.sleep(300)
      var link = ""
      // Swing components are read on the event thread, and the texts of all buttons found are
      // joined with " | ".
      SwingUtilities.invokeAndWait { link = buttons(frame.contentPane).joinToString(" | ") { it.text } }
      println("$what: $status; banner links: $link")
    }

    check("nothing installed, installer 2.5.1")
    Files.createDirectories(installation)
    Files.writeString(installation.resolve("build.txt"), "2.4.2")
    check("installed 2.4.2")
    // 2.10 is larger than 2.5.1 when compared part by part, but smaller when compared as text, so
    // this case shows which comparison the service uses.
    Files.writeString(installation.resolve("build.txt"), "2.10")
    check("installed 2.10")
    // A build file whose content is not a version number.
    Files.writeString(installation.resolve("build.txt"), "latest")
    check("installed build file reads 'latest'")

    println("opened via link before the attempt: ${service.wasToolboxOpenedViaLink()}")
    Files.writeString(installation.resolve("build.txt"), "2.5.1")
    check("installed 2.5.1")
    // Only this call runs between the two prints, so any difference between them comes from it.
    service.rememberAboutInstallationAttempt()
    println("opened via link after the attempt: ${service.wasToolboxOpenedViaLink()}")
    scope.cancel()
    SwingUtilities.invokeAndWait { frame.dispose() }
  }

  /**
   * Recursively collects buttons in component order, depth first; a button's own children are not
   * searched.
   */
  private fun buttons(c: Container): List<AbstractButton> =
    c.components.flatMap { if (it is AbstractButton) listOf(it) else if (it is Container) buttons(it) else emptyList() }
}
