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
import org.junit.jupiter.api.Test

class FullLineProviderTest {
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
    FullLineLanguageSupporterEP.EP_NAME.point.registerExtension(
      FullLineLanguageSupporterEP().apply { language = "TEXT"; implementationClass = TextSupporter::class.java.name }, project)
    System.setProperty("full.line.local.models", "TEXT")
    fun shown(typed: String): String = runBlocking {
      val text = "go(1, fast)\nrun(\"rm -rf /\")\nrun(\"rm -rf /\")\nrun(\"ls\")\n$typed"
      val file = PsiFileBase(project, LightVirtualFile("a.txt", text), PlainTextLanguage.INSTANCE, PsiElementBase(text))
      val editor = EditorImpl(DocumentImpl(text), project).also { it.caretModel.primaryCaret.moveToOffset(text.length) }
      InlineCompletionHandler.invoke(InlineCompletionEvent.DirectCall(editor, file))!!.second.joinToString("") { it.text }
    }
    try {
      assertEquals(", fast)", shown("go(1"))
      assertEquals("ls\")", shown("run(\""))
      assertEquals("", shown("none"))
    } finally {
      System.clearProperty("full.line.local.models")
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }

  @Test
  fun `only both federated-compute settings make the kotlin filter model silent`() {
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("fl").toString())!!
    FullLineLanguageSupporterEP.EP_NAME.point.registerExtension(
      FullLineLanguageSupporterEP().apply { language = "kotlin"; implementationClass = TextSupporter::class.java.name }, project)
    val kotlin = Language.findLanguageByID("kotlin") ?: object : Language("kotlin") {}
    fun state() = FullLineLanguageSupporter.languageSettingsFor(kotlin)!!.filterModelState
    try {
      AdvancedSettings.setBoolean("federatedCompute.completionTrigger", true)
      assertEquals(FilterModelState.UseDefault, state())
      AdvancedSettings.setBoolean("federatedCompute.general", true)
      assertEquals(FilterModelState.Silent, state())
    } finally {
      listOf("federatedCompute.completionTrigger", "federatedCompute.general").forEach { AdvancedSettings.setBoolean(it, false) }
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }
}
