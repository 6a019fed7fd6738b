/*
 * Drives ToolboxStatusService against a fake installation folder and download folder in a
 * temporary directory, redirected through the two system properties ToolboxDiscovery reads. Each
 * test writes build.txt and empty installer files, then asks for a fresh status. tearDown clears
 * every property a test may set, so none leaks into the next test.
 */
package com.jetbrains.gateway.welcomeScreen.toolbox

import com.jetbrains.gateway.GatewayBundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class ToolboxStatusServiceTest {
  @TempDir
  lateinit var dir: Path
  private val installation get() = dir.resolve("toolbox")
  private val downloads get() = dir.resolve("downloads")
  private val service = ToolboxStatusService.getInstance()

  @BeforeEach
  fun setUp() {
    Files.createDirectories(downloads)
    System.setProperty("toolbox.installation.dir", installation.toString())
    System.setProperty("toolbox.installer.dir", downloads.toString())
  }

  @AfterEach
  fun tearDown() {
    listOf("toolbox.installation.dir", "toolbox.installer.dir", "gateway.ssh.welcome.screen.toolbox.promo.enabled",
           "gateway.welcome.screen.toolbox.promo.enabled").forEach(System::clearProperty)
  }

  private fun installed(build: String?) {
    // A null build leaves the installation folder uncreated, so there is no build.txt and the
    // service sees no installation.
    if (build != null) Files.createDirectories(installation).also { Files.writeString(it.resolve("build.txt"), build) }
  }

  /**
   * The file stays empty: discovery matches only its name, jetbrains-toolbox-<build>.tar.gz, and
   * parses the build from it.
   */
  private fun installer(build: String) = Files.createFile(downloads.resolve("jetbrains-toolbox-$build.tar.gz"))

  /**
   * Resetting to Unknown first makes first() wait for the result of this update rather than return
   * a status left over from an earlier one.
   */
  private fun status(): ToolboxStatus = runBlocking {
    service.toolboxStatus.value = ToolboxStatus.Unknown
    service.updateToolboxStatus()
    // Waits up to 10 s for a known status, because the update may finish on another thread; a
    // timeout throws TimeoutCancellationException.
    withTimeout(10_000) { service.toolboxStatus.first { it != ToolboxStatus.Unknown } }
  }

  @Test
  fun olderInstalledBuildIsOutdatedAndTheLinkOffersAnUpdate() {
    installed("2.4.2")
    installer("2.5.1")
    val scope = CoroutineScope(Dispatchers.Default)
    val link = ToolboxDynamicActionLink(scope)
    assertEquals(ToolboxStatus.OutdatedAndNotRunning, status())
    // Polls every 10 ms until the link shows the update text, failing after 10 s.
    runBlocking { withTimeout(10_000) { while (link.text != GatewayBundle.message("action.InstallOrUpdateToolboxActionWrapper.update.text")) delay(10) } }
    scope.cancel()
  }

  @Test
  fun statusFollowsTheInstalledAndInstallerBuilds() {
    assertEquals(ToolboxStatus.NotInstalled, status())
    installed("2.10")
    assertEquals(ToolboxStatus.UpToDateAndNotRunning, status()) // no installer known
    installer("2.9")
    assertEquals(ToolboxStatus.UpToDateAndNotRunning, status()) // numbers, not text, are compared
    // Build.compareTo pads the shorter build with zeros, so 2.10.0 equals the installed 2.10 and
    // is not newer.
    installer("2.10.0")
    assertEquals(ToolboxStatus.UpToDateAndNotRunning, status())
    // 2.11 beats 2.10 at the second number, 11 against 10, so the installation becomes outdated.
    installer("2.11")
    assertEquals(ToolboxStatus.OutdatedAndNotRunning, status())
  }

  @Test
  fun aProcessFromTheInstallationCountsAsRunning() {
    installed("3.0")
    installer("3.1")
    // A copy of /bin/sleep inside the installation folder gives a process whose command lies under
    // that folder, which is what listRunningToolboxProcesses checks; this needs a Unix-like
    // system.
    val program = Files.copy(Path.of("/bin/sleep"), Files.createDirectories(installation.resolve("bin")).resolve("toolbox"))
    program.toFile().setExecutable(true)
    // Sleeping 30 s keeps the process alive through both status reads; finally destroys it.
    val process = ProcessBuilder(program.toString(), "30").start()
    try {
      assertEquals(ToolboxStatus.OutdatedAndRunning, status())
      // Raising the installed build to the installer's 3.1 turns the same running process from
      // outdated to up to date.
      Files.writeString(installation.resolve("build.txt"), "3.1")
      assertEquals(ToolboxStatus.UpToDateAndRunning, status())
    } finally {
      process.destroy()
    }
  }

  @Test
  fun openedViaLinkNeedsTheAttemptAndAnUpToDateInstallation() {
    installed("1.0")
    // With 1.0 installed and no installer, the status becomes up to date, which the link check
    // below needs together with a recorded attempt.
    status()
    assertFalse(service.wasToolboxOpenedViaLink())
    service.rememberAboutInstallationAttempt()
    assertTrue(service.wasToolboxOpenedViaLink())
    // Turning off this one promo key is enough to make the check false again.
    System.setProperty("gateway.ssh.welcome.screen.toolbox.promo.enabled", "false")
    assertFalse(service.wasToolboxOpenedViaLink())
  }

  @Test
  fun noDiscoveryWhenBothPromoKeysAreOff() {
    System.setProperty("gateway.ssh.welcome.screen.toolbox.promo.enabled", "false")
    System.setProperty("gateway.welcome.screen.toolbox.promo.enabled", "false")
    service.toolboxStatus.value = ToolboxStatus.Unknown
    service.updateToolboxStatus()
    // There is no completion to wait for here, so the test sleeps 200 ms and checks that the
    // status is still Unknown.
    Thread.sleep(200)
    assertEquals(ToolboxStatus.Unknown, service.toolboxStatus.value)
  }
}
