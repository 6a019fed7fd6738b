/*
 * Tests cloud completion against the registered platform parts. It covers privacy handling of
 * project files, the provider without a licence, language kits with their comment skips and
 * enrichers, prompt post-processing, the intersection-over-union and Terraform context collectors,
 * the debugger client, the settings page, detailed logging, availability after failures, line
 * chunking of streamed output, and the policy actions. Most tests open a fresh project on a
 * temporary directory, build an editor with the caret usually at the end, wrap it in a direct-call
 * event and turn it into a CloudCompletionRequest; a null request means the location is skipped.
 * The policy, availability and debugger tests change application or project services, so their
 * effects outlast the test.
 */
package com.intellij.ml.llm

import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionProvider
import com.intellij.codeInsight.inline.completion.suggestion.InlineCompletionSuggestion
import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.Language
import com.intellij.ml.inline.completion.impl.inline.MLInlineCompletionProvider
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.context.mainEditor.CodeEngineCommonStrategies
import ai.grazie.code.files.model.LanguageSet
import com.intellij.ml.llm.completion.cloud.privacy.PString
import com.intellij.ml.llm.completion.cloud.client.CompletionStreamingUtils
import com.intellij.ml.llm.completion.cloud.client.StreamingParts
import com.intellij.ml.llm.completion.cloud.client.mainEditor.prompts.OpenAICompletionTemplate
import com.intellij.ml.llm.completion.cloud.client.mainEditor.prompts.PromptWithExtraTokens
import org.intellij.plugins.markdown.lang.MarkdownLanguage
import org.jetbrains.yaml.YAMLLanguage
import com.intellij.sql.psi.SqlLanguage
import com.intellij.ruby.rbs.frontback.RbsLanguage
import com.intellij.internal.statistic.eventLog.StatisticsEventLoggerProvider
import com.intellij.ml.llm.completion.cloud.logs.InlineCompletionDetailedCollector
import com.intellij.openapi.util.Disposer
import org.junit.jupiter.api.Assertions.assertTrue
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.ui.components.JBCheckBox
import org.intellij.terraform.config.TerraformLanguage
import com.intellij.codeInsight.inline.completion.editor.InlineCompletionEditorType
import com.intellij.ml.llm.completion.cloud.client.selection.ModelClientSelector
import com.intellij.ml.llm.xdebugger.completion.XDebuggerClient
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.psi.impl.PsiElementBase
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ml.llm.completion.cloud.execution.CloudAvailabilityService
import com.intellij.ml.llm.completion.cloud.settings.CloudCompletionPolicy
import com.intellij.ml.llm.completion.cloud.settings.CloudCompletionSettings
import com.intellij.ml.llm.completion.impl.CloudPrivacyImpl
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import java.nio.file.Files
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

class CloudCompletionTest {
  @Test
  fun `the bridge sends paths relative to the project and withholds AI-ignored texts`() {
    val base = Files.createTempDirectory("p")
    Files.createDirectories(base.resolve("src"))
    Files.writeString(base.resolve("src/A.kt"), "fun a() {}")
    Files.writeString(base.resolve("src/B.kt"), "val secret = 1")
    // The single .aiignore entry "B.kt" is enough to exclude src/B.kt.
    Files.writeString(base.resolve(".aiignore"), "B.kt\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(base.toString())!!
    val a = LocalFileSystem.getInstance().findFileByNioFile(base.resolve("src/A.kt"))!!
    val b = LocalFileSystem.getInstance().findFileByNioFile(base.resolve("src/B.kt"))!!
    // The path goes out relative to the project root, "src/A.kt", not as an absolute path.
    assertEquals("src/A.kt", CloudPrivacyImpl.toPString(a, project).string)
    assertEquals(listOf(false, true), listOf(a, b).map { CloudPrivacyImpl.isIgnored(it, project) })
    // Reading an ignored file gives an empty string instead of its text, so "val secret = 1" never
    // leaves the project.
    assertEquals(listOf("fun a() {}", ""), listOf(a, b).map { CloudPrivacyImpl.readVirtualFile(it, project).string })
  }

  @Test
  fun `the registered cloud provider stays off and answers Empty without an AI licence`() = runBlocking {
    val base = Files.createTempDirectory("p")
    val project = ProjectManager.getInstance().loadAndOpenProject(base.toString())!!
    // The provider is found by the id "CloudInlineCompletionProvider" among the registered ones;
    // the cast throws if it is not an MLInlineCompletionProvider.
    val provider = InlineCompletionProvider.EP_NAME.extensionList.first { it.id.id == "CloudInlineCompletionProvider" } as MLInlineCompletionProvider
    val text = "fun main() {\n"
    // The caret goes at text.length - 1, just before the trailing newline, inside the open body.
    val editor = EditorImpl(DocumentImpl(text), project).also { it.caretModel.primaryCaret.moveToOffset(text.length - 1) }
    val event = InlineCompletionEvent.DirectCall(editor, PsiFileBase(project, LightVirtualFile("A.kt", text), Language.ANY, PsiElementBase(text)))
    assertFalse(provider.isEnabled(event))
    // Without a licence, the provider is off and the debounced call answers Empty instead of
    // asking the cloud.
    assertEquals(InlineCompletionSuggestion.Empty, provider.getSuggestionDebounced(event.toRequest()!!))
  }

  @Test
  fun `a registered language kit serves its files, and its comment rule skips a comment`() = runBlocking {
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("p").toString())!!
    // Returns null when CloudCompletionRequest.of declines the location, as it does inside a
    // comment.
    suspend fun ask(name: String, language: Language, text: String): CloudCompletionRequest? {
      val editor = EditorImpl(DocumentImpl(text), project).also { it.caretModel.primaryCaret.moveToOffset(text.length) }
      return CloudCompletionRequest.of(InlineCompletionEvent.DirectCall(editor, PsiFileBase(project, LightVirtualFile(name, text), language, PsiElementBase(text))).toRequest()!!)
    }
    val markdown = ask("a.md", MarkdownLanguage.INSTANCE, "See the [guide")!!.languageKit
    // A Markdown file gets the Markdown kit, whose context collector has the id "File".
    assertEquals(listOf("MarkdownCloudCompletionLanguageKit", "File"), listOf(markdown.javaClass.simpleName, markdown.contextCollector.id))
    // An HTML comment in Markdown and a "#" comment in YAML both give no request.
    assertEquals(null, ask("a.md", MarkdownLanguage.INSTANCE, "<!-- todo "))
    assertEquals("YamlCloudCompletionKit", ask("a.yaml", YAMLLanguage.INSTANCE, "port:")!!.languageKit.javaClass.simpleName)
    assertEquals(null, ask("a.yaml", YAMLLanguage.INSTANCE, "port: # the "))
    val sql = ask("q.sql", SqlLanguage.INSTANCE, "WHERE a = ")!!
    // The SQL enricher reports nothing for the closed literal "'b'" and one error for the unclosed
    // "'b".
    assertEquals(listOf(0, 1), listOf("'b'", "'b").map { sql.languageKit.suggestionEnricher.enrich(sql.parameters.editor, sql.parameters.file, 10, it, "", null).size })
    // In the two-line suggestion, the single error spans 0..2, which is exactly "'b", the unclosed
    // literal on the first line, and not the closed 'd' after it.
    assertEquals(listOf(0, 2), sql.languageKit.suggestionEnricher.enrich(sql.parameters.editor, sql.parameters.file, 10, "'b\nAND c = 'd'", "", null).single().location.let { listOf(it.startOffset, it.endOffset) })
    val parts = flowOf("a\n", "\n", "b<EOT>\n").map { StreamingParts.Line(it) }
    // The extra token "<EOT>" is stripped from "b<EOT>\n", leaving "b\n", and the blank line "\n"
    // is kept as it is.
    assertEquals(listOf("a\n", "\n", "b\n"), PromptWithExtraTokens(PString("p"), listOf("<EOT>")).postProcess(markdown, parts).toList().map { it.content })
    val echoed = OpenAICompletionTemplate.Prompt(PString("s"), PString("u"), "").postProcess(markdown, flowOf(StreamingParts.Line("a<INSERT_CODE_HERE>b")))
    // An echoed "<INSERT_CODE_HERE>" marker is dropped, so "a<INSERT_CODE_HERE>b" becomes "ab".
    assertEquals(listOf("ab"), echoed.toList().map { it.content })
    val rbs = ask("a.rbs", RbsLanguage.getInstance(), "class A\n  ")!!
    // After "class A\n  ", the RBS enricher accepts "def a: () -> Integer" and reports one error
    // for "def a: Integer".
    assertEquals(listOf(0, 1), listOf("def a: () -> Integer", "def a: Integer").map { rbs.languageKit.suggestionEnricher.enrich(rbs.parameters.editor, rbs.parameters.file, 10, it, "", null).size })
  }

  @Test
  fun `the intersection-over-union context ranks the chunks sharing most words and finds none for a lone file`() = runBlocking {
    val base = Files.createTempDirectory("p")
    // Circle.kt shares Circle and radius with A.kt, Log.kt shares only fun, and B.md shares words
    // too but is not a kt file.
    mapOf("A.kt" to "fun area(c: Circle) = c.radius * c.radius\n", "Circle.kt" to "class Circle(val radius: Double)\n", "Log.kt" to "fun log(message: String) {}\n", "B.md" to "Circle radius\n")
      .forEach { (name, text) -> Files.writeString(base.resolve(name), text) }
    val project = ProjectManager.getInstance().loadAndOpenProject(base.toString())!!
    suspend fun ask(name: String): List<String> {
      val text = Files.readString(base.resolve(name))
      val editor = EditorImpl(DocumentImpl(text), project).also { it.caretModel.primaryCaret.moveToOffset(text.length) }
      val file = LocalFileSystem.getInstance().findFileByNioFile(base.resolve(name))!!
      val request = CloudCompletionRequest.of(InlineCompletionEvent.DirectCall(editor, PsiFileBase(project, file, Language.ANY, PsiElementBase(text))).toRequest()!!)!!
      // Only files in LanguageSet("kt") are searched, so B.md never appears, and the file being
      // asked about is not returned as its own context.
      return CodeEngineCommonStrategies.intersectionOverUnion(LanguageSet("kt")).collect(request).toList().map { it.filepath }
    }
    // The ranking by shared words puts Circle.kt before Log.kt.
    assertEquals(listOf("Circle.kt", "Log.kt"), ask("A.kt"))
    Files.delete(base.resolve("Circle.kt")); Files.delete(base.resolve("Log.kt"))
    // With the other kt files deleted, A.kt is alone and the result is empty.
    assertEquals(emptyList<String>(), ask("A.kt"))
  }

  @Test
  fun `the Terraform kit takes the variables and locals of its directory and skips a comment`() = runBlocking {
    // v.tf holds a variable block and a resource; u.tf holds a locals block with no closing brace.
    val base = Files.createTempDirectory("p").also { Files.writeString(it.resolve("v.tf"), "variable \"r\" {\n  x = {}\n}\nresource \"a\" \"b\" {}\n"); Files.writeString(it.resolve("u.tf"), "locals {\n  y = 1\n") }
    val project = ProjectManager.getInstance().loadAndOpenProject(base.toString())!!
    suspend fun ask(text: String): CloudCompletionRequest? {
      // main.tf is rewritten with the given text on every ask, so each request sees only its own
      // text.
      val main = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(base.resolve("main.tf"), text))!!
      val editor = EditorImpl(DocumentImpl(text), project).also { it.caretModel.primaryCaret.moveToOffset(text.length) }
      return CloudCompletionRequest.of(InlineCompletionEvent.DirectCall(editor, PsiFileBase(project, main, TerraformLanguage, PsiElementBase(text))).toRequest()!!)
    }
    val request = ask("locals {\n  ")!!
    // The expected context is only the variable block from v.tf; the resource and u.tf's unclosed
    // locals are not included.
    assertEquals(listOf("variable \"r\" {\n  x = {}\n}"), request.languageKit.contextCollector.collect(request).toList().map { it.content })
    // A "#" comment after the caret's block gives no request.
    assertEquals(null, ask("locals { # "))
  }

  @Test
  fun `a debugger expression goes to the debugger client, which reads the suspended file and asks only with a blank suffix`() = runBlocking {
    val base = Files.createTempDirectory("p").also { Files.writeString(it.resolve("A.kt"), "fun main() {} // 100%") }
    val project = ProjectManager.getInstance().loadAndOpenProject(base.toString())!!
    val a = LocalFileSystem.getInstance().findFileByNioFile(base.resolve("A.kt"))!!
    suspend fun ask(text: String, caret: Int): CloudCompletionRequest {
      val editor = EditorImpl(DocumentImpl(text), project).also { it.caretModel.primaryCaret.moveToOffset(caret) }
      // Marking the editor as a debugger editor is what routes the request to the debugger client.
      InlineCompletionEditorType.mark(editor, InlineCompletionEditorType.XDEBUGGER)
      return CloudCompletionRequest.of(InlineCompletionEvent.DirectCall(editor, PsiFileBase(project, LightVirtualFile("e.txt", text), PlainTextLanguage.INSTANCE, PsiElementBase(text))).toRequest()!!)!!
    }
    // With no debugger session yet, there is no context.
    assertEquals(null, XDebuggerClient.composeContext(ask("x", 1)))
    // Offset 12 in "fun main() {} // 100%" falls just after "{", so the prefix taken is the 12
    // characters "fun main() {".
    XDebuggerManager.getInstance(project).currentSession = XDebugSessionImpl(project).apply { currentPosition = object : XSourcePosition { override val file = a; override val offset = 12 } }
    assertEquals(XDebuggerClient, ModelClientSelector.select(ask("x", 1)))
    assertEquals("fun main() {", XDebuggerClient.composeContext(ask("x", 1))!!.filePrefix.string)
    val blank = XDebuggerClient.composeContext(ask("", 0))!!
    // An empty expression with a blank suffix gets one variant. The same context with ")" as its
    // suffix gets none, so the client asks only when the suffix is blank.
    assertEquals(listOf(1, 0), listOf(blank, blank.copy(expressionSuffix = PString(")"))).map { XDebuggerClient.getVariants(it).size })
  }

  @Test
  fun `the registered settings page shows a user not signed in only the activation row, and applies the chosen policy`() {
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("p").toString())!!
    // The page is found by the id "ai.completion.settings" among all configurable groups of the
    // project.
    val page = ShowSettingsUtilImpl.getConfigurableGroups(project, true).flatMap { it.configurables }
      .filterIsInstance<SearchableConfigurable>().first { it.id == "ai.completion.settings" }
    // Walks the Swing tree one level at a time. Each step replaces the list with the children of
    // its containers, and an empty level returns null, which ends the sequence. flatten then
    // yields every component.
    val all = generateSequence(listOf<java.awt.Component>(page.createComponent())) { it.flatMap { c -> (c as? java.awt.Container)?.components?.toList().orEmpty() }.ifEmpty { null } }.flatten().toList()
    // For a user who is not signed in, the only visible checkbox is the activation one, and it is
    // disabled.
    assertEquals(listOf("Enable cloud completion" to false), all.filterIsInstance<JBCheckBox>().filter { it.isVisible }.map { it.text to it.isEnabled })
    all.filterIsInstance<javax.swing.JComboBox<Any>>().single().selectedItem = CloudCompletionPolicy.Creative
    page.apply()
    // apply writes the combo box's choice into the application settings state.
    assertEquals(CloudCompletionPolicy.Creative, CloudCompletionSettings.getInstance().state.policy)
  }

  @Test
  fun `an inserted suggestion is logged in detail to the AI plugin's recorder only`() {
    val recorder = StatisticsEventLoggerProvider("LLMC")
    val other = StatisticsEventLoggerProvider("FUS")
    val registered = Disposer.newDisposable()
    listOf(recorder, other).forEach { StatisticsEventLoggerProvider.EP_NAME.point.registerExtension(it, registered) }
    // The call reports true, and the event goes only to the recorder with id "LLMC", never to
    // "FUS".
    assertTrue(InlineCompletionDetailedCollector.logInsertedSuggestion(null, 42, 3, 8, "x + 1"))
    Disposer.dispose(registered)
    // The check runs after the providers are unregistered; what they logged while registered stays
    // readable.
    assertEquals(listOf("suggestion.inserted" to "x + 1"), recorder.logged.map { it.eventId to it.data["insertedText"] })
    assertEquals(emptyList<Any>(), other.logged)
  }

  @Test
  fun `failures 1 to 3 keep cloud completion, the 4th disables it until the action clears it`() {
    val service = CloudAvailabilityService.getInstance()
    // The count is expected to start from this success, since the next line treats the first
    // failure as number one.
    service.registerSuccess()
    // Failures one to three still allow cloud completion; from the fourth on it is skipped.
    assertEquals(listOf(false, false, false, true, true), (1..5).map { service.registerFailed(); service.shouldSkipDueToUnavailability() })
    val clear = ActionManager.getInstance().getAction("ClearCloudCompletionAvailabilityState")!!
    // The clear action runs with an empty data context and resets the state, so completion is no
    // longer skipped.
    clear.actionPerformed(AnActionEvent.createFromAnAction(clear, null, "", DataContext { null }))
    assertFalse(service.shouldSkipDueToUnavailability())
  }

  @Test
  fun `streamed chunks leave as whole lines`() = runBlocking {
    // The "c" left after "ab\n" is held until "d\n" completes its line. Trailing text without a
    // newline, like "z", is emitted at the end of the flow.
    assertEquals(listOf("ab\n", "cd\n"), CompletionStreamingUtils.chunkByParts(flowOf("ab\nc", "d\n")).toList().map { it.content })
    assertEquals(listOf("xy\n", "z"), CompletionStreamingUtils.chunkByParts(flowOf("x", "y\nz")).toList().map { it.content })
  }

  @Test
  fun `a policy action sets the policy, and the hub group hides from a user not signed in`() {
    val manager = ActionManager.getInstance()
    val focused = manager.getAction("AIHub.CompletionPolicyFocused")!!
    // Performing the Focused action stores that policy in the application settings.
    focused.actionPerformed(AnActionEvent.createFromAnAction(focused, null, "", DataContext { null }))
    assertEquals(CloudCompletionPolicy.Focused, CloudCompletionSettings.getInstance().state.policy)
    val group = manager.getAction("AIHub.CompletionPolicy")!!
    // update decides the group's presentation, and for a user who is not signed in it hides the
    // group.
    val event = AnActionEvent.createFromAnAction(group, null, "", DataContext { null }).also { group.update(it) }
    assertFalse(event.presentation.isVisible)
  }
}
