/*
 * Tests the consent step before local models are downloaded: one balloon per language, what its
 * choices do, and the 30-day gap between balloons read from stored state. The config path property
 * is set while the test instance is built, so the manager's state file goes to a fresh temporary
 * directory. The request helper counts the balloons shown during one withRequestingConsent call,
 * and the downloads list records each language whose download callback ran.
 */
package org.jetbrains.completion.full.line

import com.intellij.configurationStore.ComponentStore
import com.intellij.lang.Language
import com.intellij.notification.Notification
import com.intellij.openapi.actionSystem.AnActionEvent
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.time.Duration.Companion.days
import org.jetbrains.completion.full.line.impl.local.files.DownloadModelConsentPolicy
import org.jetbrains.completion.full.line.impl.local.files.LocalModelsDownloadConsentManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class DownloadConsentTest {
  /**
   * The property is set in the initializer, before any manager is created, and JUnit's per-method
   * instances give each test its own directory.
   */
  private val config: Path = Files.createDirectories(Files.createTempDirectory("fl").resolve("config")).also {
    System.setProperty("idea.config.path", it.toString())
  }
  /**
   * The ids "kotlin" and "JAVA" are the keys under which the stored timestamps are looked up.
   */
  private val kotlin = object : Language("kotlin") {}
  private val java = object : Language("JAVA") {}
  private val downloads = mutableListOf<String>()

  private fun LocalModelsDownloadConsentManager.request(language: Language): Notification? {
    val before = Notification.shown.size
    withRequestingConsent(language) { downloads += language.id }
    // singleOrNull yields null when no balloon or more than one was shown.
    return Notification.shown.drop(before).singleOrNull()
  }

  /**
   * The chosen action runs on the event thread with a data context that returns this notification
   * for the "Notification" key.
   */
  private fun Notification.choose(index: Int) = SwingUtilities.invokeAndWait {
    actions[index].actionPerformed(AnActionEvent.createFromDataContext("Notification", null) { if (it == "Notification") this else null })
  }

  @Test
  fun `the balloon asks once per language, and its choices download or stop asking`() {
    val consent = LocalModelsDownloadConsentManager()
    assertEquals(DownloadModelConsentPolicy.ASK_BEFORE_DOWNLOAD, consent.consentPolicy)
    val balloon = consent.request(kotlin)!!
    // A second request for kotlin shows no balloon while the first is still pending.
    assertNull(consent.request(kotlin))
    balloon.choose(0)
    assertEquals(listOf("kotlin"), downloads)
    // Choice 2 switches the policy to MANUALLY, after which Go gets no balloon and java is never
    // downloaded.
    consent.request(java)!!.choose(2)
    assertEquals(DownloadModelConsentPolicy.MANUALLY, consent.consentPolicy)
    assertNull(consent.request(object : Language("Go") {}))
    assertEquals(listOf("kotlin"), downloads)
  }

  @Test
  fun `a language is asked again only 30 days after its last balloon`() {
    val now = System.currentTimeMillis()
    // kotlin was last asked 31 days ago and JAVA 29 days ago, on either side of the 30-day limit.
    Files.createDirectories(config.resolve("options")).resolve("full.line.xml").toFile().writeText("""
      <application><component name="DownloadModelConsentState"><lastNotificationTimestamps>
        <entry key="kotlin" value="${now - 31.days.inWholeMilliseconds}"/><entry key="JAVA" value="${now - 29.days.inWholeMilliseconds}"/>
      </lastNotificationTimestamps></component></application>""".trimIndent())
    // ComponentStore.load reads the written file into the new manager before it is used.
    val consent = LocalModelsDownloadConsentManager().also { ComponentStore.load(it) }
    assertEquals("Full Line Code Completion", consent.request(kotlin)?.title)
    assertNull(consent.request(java))
  }
}
