/*
 * Tests inline completion end to end. The first two tests open a temporary project and set the
 * system property full.line.local.models to TEXT. They then put the caret at the end of a text and
 * join the texts of the elements that InlineCompletionHandler returns. The third test registers
 * TextSupporter under the id kotlin and reads the filter model state while two advanced settings
 * are switched on, counting the records of one logger. Each test undoes its property or settings
 * and disposes the project in finally, so no state carries over to the next test.
 */
package org.jetbrains.completion.full.line

import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionHandler
import com.intellij.extapi.psi.PsiFileBase
import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultilineSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionStringLiteralSupporter
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.lang.Language
import com.intellij.ml.inline.completion.impl.relevance.FilterModelState
import com.intellij.openapi.options.advanced.AdvancedSettings
import org.jetbrains.completion.full.line.language.supporters.FullLineLanguageSupporter
import com.intellij.psi.impl.PsiElementBase
import com.intellij.testFramework.LightVirtualFile
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.jetbrains.completion.full.line.language.CodeFormatter
import org.jetbrains.completion.full.line.language.LangState
import org.jetbrains.completion.full.line.language.ModelSettings
import org.jetbrains.completion.full.line.language.formatters.TextFormatter
import org.jetbrains.completion.full.line.language.supporters.BaseFullLineLanguageSupporter
import org.jetbrains.completion.full.line.language.supporters.FullLineLanguageSupporterEP
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.jetbrains.kotlin.idea.KotlinLanguage
import java.util.logging.Handler
import java.util.logging.LogRecord
import org.junit.jupiter.api.Test

/**
 * Each test builds its own project and removes it in its own finally block, so the tests do not
 * depend on their order for the project itself.
 */
class FullLineProviderTest {
  /**
   * A minimal plain-text supporter: it has empty multiline and string-literal supporters, skips
   * the model refresh on startup and shows in settings. The third test registers it for the kotlin
   * id.
   */
  class TextSupporter : BaseFullLineLanguageSupporter() {
    override val langState = LangState()
    override val formatterFactory: (TextFormatter) -> CodeFormatter = CodeFormatter::of
    override val showInSettings = true
    override val shouldRefreshModelOnStartup = false
    override val multilineSupporter = MLCompletionMultilineSupporter.EMPTY
    override val stringLiteralSupporter = MLCompletionStringLiteralSupporter.EMPTY
    override val modelSettings = ModelSettings(PlainTextLanguage.INSTANCE)
  }

  @Test
  fun `the registered provider shows the local model's line, less what the filters reject`() {
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("fl").toString())!!
    System.setProperty("full.line.local.models", "TEXT")
    // Appends the typed text after four fixed lines, so the caret sits right after the typed text
    // at the end of the document. The result is null when the handler returns nothing, and an
    // empty string when the handler returns no elements.
    fun shown(typed: String, language: Language = PlainTextLanguage.INSTANCE): String? = runBlocking {
      val text = "go(1, fast)\nrun(\"rm -rf /\")\nrun(\"rm -rf /\")\nrun(\"ls\")\n$typed"
      val file = PsiFileBase(project, LightVirtualFile("a.txt", text), language, PsiElementBase(text))
      val editor = EditorImpl(DocumentImpl(text), project).also { it.caretModel.primaryCaret.moveToOffset(text.length) }
      // The second component of the handler's result holds the shown elements; their texts are
      // joined with no separator.
      InlineCompletionHandler.invoke(InlineCompletionEvent.DirectCall(editor, file))?.second?.joinToString("") { it.text }
    }
    try {
      // "go(1" matches the start of the first context line, so the expected tail is ", fast)".
      assertEquals(", fast)", shown("go(1"))
      // The test expects the tail of the ls line, not of the two identical run lines above it.
      assertEquals("ls\")", shown("run(\""))
      // Text that starts no context line yields an empty string, not null: the handler still
      // answers.
      assertEquals("", shown("none"))
      assertEquals("", shown("1"), "a text only in the middle of a line")
      // Null rather than empty: for Kotlin the handler gives no result at all.
      assertNull(shown("go(1", KotlinLanguage.INSTANCE), "a language with no supporter")
    } finally {
      System.clearProperty("full.line.local.models")
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }

  @Test
  fun `a text file opened from the project folder is completed from its document`() {
    // The file must sit inside the project's folder, so it is written into the same directory the
    // project was opened from.
    val dir = Files.createTempDirectory("fl")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    System.setProperty("full.line.local.models", "TEXT")
    try {
      val text = "go(1, fast)\nrun(\"ls\")\ngo(1"
      // Files.writeString returns the path it wrote. If the local file system does not find that
      // path, the !! turns this into a NullPointerException and the test fails.
      val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("notes.txt"), text))!!
      // The editor uses the document that FileDocumentManager holds for the file, not a fresh
      // DocumentImpl. The caret ends after "go(1" on the third line, so the expected tail ",
      // fast)" comes from the first line.
      val editor = EditorImpl(FileDocumentManager.getInstance().getDocument(file)!!, project).also { it.caretModel.primaryCaret.moveToOffset(text.length) }
      val event = InlineCompletionEvent.DirectCall(editor, PsiManager.getInstance(project).findFile(file)!!)
      assertEquals(", fast)", runBlocking { InlineCompletionHandler.invoke(event)?.second?.joinToString("") { it.text } })
    } finally {
      System.clearProperty("full.line.local.models")
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }

  @Test
  fun `only both federated-compute settings make the kotlin filter model silent`() {
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("fl").toString())!!
    // The project is passed as the parent disposable, so the registration is removed when the
    // project is disposed in finally.
    FullLineLanguageSupporterEP.EP_NAME.point.registerExtension(
      FullLineLanguageSupporterEP().apply { language = "kotlin"; implementationClass = TextSupporter::class.java.name }, project)
    // Falls back to a new Language with the id kotlin when none is registered under that id.
    val kotlin = Language.findLanguageByID("kotlin") ?: object : Language("kotlin") {}
    // Reads the filter model state again on each call, so each assertion sees the settings as they
    // stand at that moment.
    fun state() = FullLineLanguageSupporter.languageSettingsFor(kotlin)!!.filterModelState
    // Collects the message of each record that the handler below receives from this logger.
    val logged = ArrayList<String>()
    val log = java.util.logging.Logger.getLogger("#com.intellij.fullLine.federatedCompute.FederatedComputeSettingsListener")
    val handler = object : Handler() {
      override fun publish(record: LogRecord) { logged.add(record.message) }
      override fun flush() {}
      override fun close() {}
    }.also(log::addHandler)
    try {
      AdvancedSettings.setBoolean("federatedCompute.completionTrigger", true)
      // With only the completion-trigger setting on, the state stays UseDefault.
      assertEquals(FilterModelState.UseDefault, state())
      AdvancedSettings.setBoolean("federatedCompute.general", true)
      // Turning on the general setting as well makes the state Silent.
      assertEquals(FilterModelState.Silent, state())
      // Over both setting changes, the logger must receive exactly one record.
      assertEquals(1, logged.size, "one change handled once: $logged")
    } finally {
      log.removeHandler(handler)
      // Both settings go back to false even when an assertion fails, so the next test does not
      // start with them on.
      listOf("federatedCompute.completionTrigger", "federatedCompute.general").forEach { AdvancedSettings.setBoolean(it, false) }
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }
}
