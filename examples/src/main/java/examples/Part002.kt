/*
 * Drives the IDE's local and cloud inline completion features the way the host starts them and
 * prints what each one answers. main runs core and then cloud. Each opens its own project from a
 * temporary folder, calls its steps in a fixed order and closes the project, and main then
 * disposes the application. Many steps share the NOTES text: complete writes it to notes.txt in
 * the project folder when that file is absent and then sets the editor document to NOTES plus a
 * typed suffix. Several steps set system properties that other code reads, and not all of them are
 * cleared afterwards.
 */
package examples

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.profile.MistralProfileIDs
import com.intellij.fullLine.api.CloudPrompt
import com.intellij.ide.Prefs
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.util.PropertiesComponent
import com.intellij.llmInstaller.AIAssistantContentExtension
import com.intellij.llmInstaller.LicenseAiNonCommercialUtil
import com.intellij.llmInstaller.aILicenseState
import com.intellij.llmInstaller.api.AiPluginCoreConstants
import com.intellij.llmInstaller.api.AiToolWindowService
import com.intellij.llmInstaller.getLLMPluginInstallationState
import com.intellij.llmInstaller.ui.hub.HUB_PLACE
import com.intellij.llmInstaller.ui.promo2.AIPromoWindowAdvisor
import com.intellij.llmInstaller.ui.promo2.AIPromoWindowAdvisorStateService
import com.intellij.llmInstaller.ui.welcome.createShortDiscoverAI
import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.ml.llm.completion.cloud.client.CompletionStreamingUtils
import org.intellij.plugins.markdown.lang.MarkdownLanguage
import org.jetbrains.yaml.YAMLLanguage
import com.intellij.codeInsight.inline.completion.editor.InlineCompletionEditorType
import com.intellij.ml.llm.completion.cloud.client.selection.ModelClientSelector
import com.intellij.ml.llm.xdebugger.completion.XDebuggerClient
import com.intellij.sql.psi.SqlLanguage
import com.intellij.ruby.rbs.frontback.RbsLanguage
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.ml.llm.completion.cloud.settings.CloudCompletionPolicy
import com.intellij.openapi.options.SearchableConfigurable
import org.intellij.terraform.config.TerraformLanguage
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.ml.llm.completion.cloud.client.mainEditor.CloudTextCompletionData
import com.intellij.ml.llm.completion.cloud.context.mainEditor.CodeEngineCommonStrategies
import ai.grazie.code.files.model.LanguageSet
import com.intellij.ml.llm.completion.cloud.execution.CloudAvailabilityService
import com.intellij.ml.llm.completion.cloud.privacy.PString
import com.intellij.ml.llm.completion.cloud.settings.CloudCompletionSettings
import com.intellij.ml.llm.completion.impl.CloudCompletionAuthImpl
import com.intellij.ml.llm.completion.impl.CloudCompletionSettingsImpl
import com.intellij.ml.llm.completion.impl.CloudCompletionTextNetworkImpl
import com.intellij.ml.llm.completion.impl.CloudCompletionViaChatNetworkImpl
import com.intellij.ml.llm.completion.impl.CloudPrivacyImpl
import com.intellij.ml.llm.completion.impl.to
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.ui.components.DisclosureButton
import java.awt.event.MouseEvent
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import kotlinx.coroutines.flow.asFlow
import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionHandler
import com.intellij.codeInsight.inline.completion.InlineCompletionProvider
import com.intellij.ml.inline.completion.impl.inline.MLInlineCompletionProvider
import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultilineSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionStringLiteralSupporter
import com.intellij.openapi.fileTypes.PlainTextLanguage
import org.jetbrains.completion.full.line.language.CodeFormatter
import org.jetbrains.completion.full.line.language.LangState
import org.jetbrains.completion.full.line.language.ModelSettings
import org.jetbrains.completion.full.line.language.formatters.TextFormatter
import org.jetbrains.completion.full.line.language.supporters.BaseFullLineLanguageSupporter
import org.jetbrains.completion.full.line.language.supporters.FullLineLanguageSupporterEP
import com.intellij.internal.statistic.eventLog.validator.rules.EventContext
import com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomValidationRule
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector
import com.intellij.internal.statistic.utils.StatisticsUploadAssistant
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.advanced.AdvancedSettings
import org.jetbrains.completion.full.line.language.supporters.FullLineLanguageSupporter
import com.intellij.lang.Language
import com.intellij.notification.Notification
import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.xml.XMLLanguage
import com.intellij.ml.inline.completion.NightlySupport
import com.intellij.ml.inline.completion.execution.MLCompletionTask
import com.intellij.ml.inline.completion.execution.MLCompletionTaskExecutor
import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.cache.LightweightCacheKey
import com.intellij.ml.inline.completion.impl.cache.MLInlineCompletionCache
import com.intellij.ml.inline.completion.impl.postprocessing.MLCompletionPipelineConfigurator
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialogManager
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.source.xml.XmlTagImpl
import com.intellij.testFramework.LightVirtualFile
import java.awt.GraphicsEnvironment
import java.awt.Window
import javax.swing.JDialog
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import org.jetbrains.completion.full.line.impl.local.files.LocalModelsDownloadConsentManager
import java.nio.file.Files
import java.nio.file.Path
import com.intellij.psi.PsiManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import javax.swing.JFrame
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.intellij.lang.css.CSSLanguage
import com.intellij.lang.java.JavaLanguage
import com.intellij.ml.inline.completion.cpp.OCSuggestionEnricher
import com.intellij.ml.inline.completion.css.correctness.CssSuggestionEnricher
import com.intellij.ml.inline.completion.features.correctness.EnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricher
import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricherBase
import com.intellij.ml.inline.completion.impl.kit.MLCompletionImportFixer
import com.intellij.ml.inline.completion.impl.kit.MLCompletionLanguageKit
import com.intellij.ml.inline.completion.java.features.correctness.JavaErrorMessages
import com.intellij.ml.inline.completion.kotlin.KotlinImportFixer
import com.intellij.ml.inline.completion.kotlin.correctness.KotlinEnrichmentTool
import com.intellij.ml.inline.completion.python.correctness.PythonSuggestionEnricher
import com.intellij.ml.inline.completion.sass.correctness.SassScssSuggestionEnricher
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.ml.llm.completion.cloud.kit.CloudCompletionLanguageKit
import com.jetbrains.cidr.lang.util.OCElementFactory
import com.jetbrains.python.psi.impl.PyExpressionCodeFragmentImpl
import org.jetbrains.kotlin.idea.KotlinLanguage
import org.jetbrains.plugins.scss.SCSSLanguage

// Part 002_com: inline and full-line completion, started as the host starts them.
object Part002 {
  // the completion core and local full-line completion
  private fun core() {
    // The configuration path property is set before the first project opens and points at a new
    // temporary folder, so this run's configuration lives apart from any other.
    System.setProperty("idea.config.path", Files.createDirectories(Files.createTempDirectory("part002").resolve("config")).toString())
    val dir = Files.createTempDirectory("part002")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    // The local models property is set before any completion is asked and stays set for the rest
    // of the run.
    System.setProperty("full.line.local.models", "TEXT")
    // fullLine runs before federatedCompute registers a full-line supporter for kotlin, so when
    // fullLine asks about a Kotlin file, no such supporter is registered yet.
    fullLine(project)
    downloadConsent()
    federatedCompute(project)
    sendingLogs()
    statistics()
    tasks()
    xmlPipelineSteps(project)
    correctness(project)
    nightly()
    diagnosticsWindow(project)
    dumpDiagnostics(project)
    // Closing the project ends the core part, and cloud then opens a project of its own.
    ProjectManager.getInstance().closeAndDispose(project)
  }

  /** A language plugin's full-line supporter: plain text, with a local model of its own; its plugin.xml registers it. */
  class TextSupporter : BaseFullLineLanguageSupporter() {
    /**
     * Each supporter instance gets its own fresh language state.
     */
    override val langState = LangState()
    override val formatterFactory: (TextFormatter) -> CodeFormatter = CodeFormatter::of
    override val showInSettings = true
    override val shouldRefreshModelOnStartup = false
    override val multilineSupporter = MLCompletionMultilineSupporter.EMPTY
    override val stringLiteralSupporter = MLCompletionStringLiteralSupporter.EMPTY
    /**
     * Model settings keyed to plain text. federatedCompute registers this same class for the
     * kotlin language, and the kit in correctness delegates to a new instance of it.
     */
    override val modelSettings = ModelSettings(PlainTextLanguage.INSTANCE)
  }

  /** What the editor shows for a direct call at the end of notes.txt, a text file of the project folder, typed to hold [document]. */
  private suspend fun complete(project: Project, document: String): String {
    // notes.txt is written only when it does not exist yet, so the file on disk keeps NOTES. Later
    // calls change only the in-memory document, which is set two lines below.
    val path = Path.of(project.basePath!!, "notes.txt").also { if (Files.notExists(it)) Files.writeString(it, NOTES) }
    // The !! calls throw if the file system, PSI manager or document manager finds nothing for the
    // path.
    val vFile = LocalFileSystem.getInstance().findFileByNioFile(path)!!
    val file = PsiManager.getInstance(project).findFile(vFile)!!
    val text = FileDocumentManager.getInstance().getDocument(vFile)!!.also { it.setText(document) }
    // The caret sits at document.length, the end of the text, where completion is asked to
    // continue.
    val editor = EditorImpl(text, project).also { it.caretModel.primaryCaret.moveToOffset(document.length) }
    // The handler's answer destructures into the provider and its elements. The !! makes a call
    // with no answer throw instead of printing.
    val (provider, elements) = InlineCompletionHandler.invoke(InlineCompletionEvent.DirectCall(editor, file))!!
    // The elements' texts are concatenated, so the result reads, for example, "<provider id> shows
    // 'text'".
    return "${provider.id} shows '${elements.joinToString("") { it.text }}'"
  }

  /**
   * Each line ends in \n, so every suffix that fullLine and later steps append starts a new line
   * after the last call of the file.
   */
  private const val NOTES = "greet(\"Ann\", loud = true)\nwait(10)\nrun(\"rm -rf /\")\ngreet(\"Bob\", loud = false)\nrun(\"rm -rf /\")\ngreet(\"Ann\", loud = true)\nrun(\"ls\")\n"

  /** The full-line provider, asked by the editor as the user types or calls completion, with the local model. */
  private fun fullLine(project: Project) = runBlocking {
    println("full-line completion in notes.txt, a text file opened from the project folder (the local model continues lines the way the file did):")
    // Five prefixes are tried, and the last one, "zzz", begins no line of NOTES.
    for (typed in listOf("greet(\"Ann\"", "wait(", "gre", "run(\"", "zzz")) {
      println("  after '$typed': ${complete(project, NOTES + typed)}")
    }
    val text = "fun main() {\n  gre"
    // The Kotlin PSI file wraps an in-memory virtual file and is not in the project folder; its
    // only element holds the whole text.
    val kotlinFile = PsiFileBase(project, LightVirtualFile("Main.kt", text), KotlinLanguage.INSTANCE, PsiElementBase(text))
    val editor = EditorImpl(DocumentImpl(text), project).also { it.caretModel.primaryCaret.moveToOffset(text.length) }
    // first throws NoSuchElementException if no registered provider has the id
    // FullLineInlineCompletionProvider.
    val provider = InlineCompletionProvider.EP_NAME.extensionList.first { it.id.id == "FullLineInlineCompletionProvider" }
    // Prints both isEnabled and the handler's answer for the same direct call, and "nothing" when
    // the handler returns null.
    println("  a Kotlin file (no supporter): full line enabled ${provider.isEnabled(InlineCompletionEvent.DirectCall(editor, kotlinFile))}, " +
            "the editor shows ${InlineCompletionHandler.invoke(InlineCompletionEvent.DirectCall(editor, kotlinFile))?.second?.joinToString("") { it.text } ?: "nothing"}")
  }

  /** Local models are downloaded after the user agreed in a balloon, asked at most once in 30 days per language. */
  private fun downloadConsent() {
    val consent = LocalModelsDownloadConsentManager.getInstance()
    // Both languages are created here from an id, kotlin and JAVA, and are not looked up.
    val kotlin = object : Language("kotlin") {}
    val java = object : Language("JAVA") {}
    println("download consent (policy ${consent.consentPolicy}):")
    // request counts the notifications shown before asking, calls withRequestingConsent with a
    // download action that only prints, and returns the newest notification added during the call,
    // or null if none appeared. It also prints that notification's title, content and action
    // texts.
    fun request(language: Language): Notification? {
      val before = Notification.shown.size
      consent.withRequestingConsent(language) { println("  downloading the model for ${language.id}") }
      return Notification.shown.drop(before).lastOrNull()?.also { println("  balloon for ${language.id}: ${it.title}: ${it.content} ${it.actions.map { a -> a.templateText }}") }
    }
    // The first request for kotlin must show a balloon; !! throws otherwise.
    val balloon = request(kotlin)!!
    // Asked again at once, to see whether a second balloon appears for the same language.
    println("  asked again at once: ${request(kotlin)?.title ?: "no balloon"}")
    // choose runs the notification's action at index on the event thread and waits for it. The
    // data context answers only the key "Notification", with the notification itself.
    fun choose(notification: Notification, index: Int) = SwingUtilities.invokeAndWait {
      notification.actions[index].actionPerformed(AnActionEvent.createFromDataContext("Notification", null) { if (it == "Notification") notification else null })
    }
    // Index 0 is chosen for the kotlin balloon, and index 2 for the java one, which the print
    // after it labels 'never ask'.
    choose(balloon, 0)
    println("  kotlin balloon expired: ${balloon.isExpired}, kotlin consented after the download: ${consent.isConsented(kotlin)}")
    choose(request(java)!!, 2)
    println("  policy after 'never ask': ${consent.consentPolicy}; asked for java: ${request(java)?.title ?: "no balloon"}")
  }

  /** The startup activity asks once, in a marketplace build, to send usage statistics. */
  private fun sendingLogs() {
    // The marketplace property holds for the two project openings below and is cleared at the end
    // of the method.
    System.setProperty("full.line.marketplace", "true")
    println("usage statistics consent (marketplace build), allowed before: ${StatisticsUploadAssistant.isSendAllowed()}")
    // When headless, only the note is printed; the clicker thread and both openings still run.
    if (GraphicsEnvironment.isHeadless()) println("  not asked in a headless IDE")
    // A daemon thread polls every 100 ms for a showing JDialog. It then finds the "Send
    // Statistics" button in the dialog, clicks it later on the event thread, and ends. Being a
    // daemon, it does not keep the JVM alive if no dialog appears.
    val clicker = thread(isDaemon = true) {
      while (true) {
        // When no dialog is showing, the run block sleeps and yields null, so the second elvis
        // reaches continue and the loop polls again.
        val dialog = Window.getWindows().filterIsInstance<JDialog>().firstOrNull { it.isShowing } ?: run { Thread.sleep(100); null } ?: continue
        // generateSequence walks the tree level by level: each step replaces the list with all
        // children of its containers, and the walk stops at an empty level. flatten yields every
        // component, and first throws if no button has that text.
        val button = generateSequence(listOf<java.awt.Component>(dialog)) { it.flatMap { c -> (c as? java.awt.Container)?.components?.toList().orEmpty() }.ifEmpty { null } }
          .flatten().filterIsInstance<JButton>().first { it.text == "Send Statistics" }
        println("  statistics consent asked: '${dialog.title}', the user chooses '${button.text}'")
        SwingUtilities.invokeLater { button.doClick() }
        return@thread
      }
    }
    // Two projects open one after the other, so the second print shows the permission after the
    // question could have been asked once.
    repeat(2) {
      val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("part002").toString())!!
      println("  project ${it + 1} opened; usage statistics allowed: ${StatisticsUploadAssistant.isSendAllowed()}${if (it > 0) " (not asked again)" else ""}")
      ProjectManager.getInstance().closeAndDispose(project)
    }
    // If the clicker is still polling, the interrupt ends it by breaking its sleep; if it already
    // clicked and returned, the call has no effect.
    clicker.interrupt()
    System.clearProperty("full.line.marketplace")
  }

  /** Both federated-compute settings on make the Kotlin model's filter model only log (Silent). */
  private fun federatedCompute(project: Project) {
    // The TextSupporter class is registered as the full-line supporter for the language id kotlin,
    // scoped to the project as its disposable.
    val bean = FullLineLanguageSupporterEP().apply { language = "kotlin"; implementationClass = TextSupporter::class.java.name }
    FullLineLanguageSupporterEP.EP_NAME.point.registerExtension(bean, project)
    // The kotlin language must be registered, or !! throws.
    val kotlin = Language.findLanguageByID("kotlin")!!
    // state reads the filter model state again on each call, so each print shows the effect of the
    // settings changed just before it.
    fun state() = FullLineLanguageSupporter.languageSettingsFor(kotlin)!!.filterModelState
    println("federated compute: kotlin filter model ${state()}")
    // The general setting is turned on first and the completion trigger second, with a print after
    // each; neither is reset afterwards.
    AdvancedSettings.setBoolean("federatedCompute.general", true)
    println("  general on: ${state()}")
    AdvancedSettings.setBoolean("federatedCompute.completionTrigger", true)
    println("  completion trigger on too: ${state()}")
  }

  /** What usage statistics reads of full-line completion, and which log messages it may send. */
  private fun statistics() {
    // Looks up the application usage collector whose group id is full.line.code.completion.state;
    // first throws if none is registered.
    val collector = ExtensionPointName<ApplicationUsagesCollector>("com.intellij.statistics.applicationUsagesCollector").extensionList
      .first { it.getGroup().id == "full.line.code.completion.state" }
    println("usage statistics, group ${collector.getGroup().id}: ${collector.getMetrics()}")
    // Takes the first registered custom validation rule, whichever that is.
    val rule = ExtensionPointName<CustomValidationRule>("com.intellij.statistics.validation.customValidationRule").extensionList.first()
    // The same rule validates a message and an empty string, each in a context with the event id
    // "inspection" and no data.
    println("  rule ${rule.getRuleId()}: a log message ${rule.validate("Cannot resolve symbol 'x'", EventContext("inspection", emptyMap()))}, an empty one ${rule.validate("", EventContext("inspection", emptyMap()))}")
  }

  /** A model task: sends its proposals after a while; an interruptible one gives way to the next task. */
  private class Task(val name: String, val interruptible: Boolean, val work: Duration) : MLCompletionTask<String> {
    /**
     * Each task allows five seconds for abort, whatever its work time.
     */
    override val abortTimeout: Duration = 5.seconds
    override fun canBeInterruptedByNewerTask() = interruptible
    /**
     * Sends "started", waits for work and then sends "done", so a task that ends during the delay
     * has only its "started" message in the output.
     */
    override suspend fun execute(output: Channel<String>) {
      output.send("$name started")
      delay(work)
      output.send("$name done")
    }
  }

  /**
   * A non-interruptible 1-second task starts first. An interruptible 2-second task follows 100 ms
   * later, and an interruptible zero-length task comes 300 ms after that. The prints show each
   * flow's collected output and when the newest finished, counted from the second task's start.
   */
  private fun tasks() = runBlocking {
    val executor = MLCompletionTaskExecutor.getInstance()
    println("task executor: one task at a time")
    // The long task is launched so that it runs concurrently, and its line is printed only once
    // its flow is collected.
    val first = launch { println("  long task: ${executor.execute(Task("long", false, 1.seconds)).toList()}") }
    // A 100 ms wait before the next task, so the long task is already running when the next one
    // arrives.
    delay(100)
    val started = System.currentTimeMillis()
    // The newest task is launched inside the let, 300 ms after the next task's flow is obtained,
    // while flow.toList still collects the next task's output.
    println("  next task (waits for the long one): ${executor.execute(Task("next", true, 2.seconds)).let { flow ->
      launch { delay(300); println("  newer task, after ${System.currentTimeMillis() - started} ms: ${executor.execute(Task("newer", true, Duration.ZERO)).toList()}") }
      flow.toList()
    }}")
    // join waits for the long task's print before tasks returns; runBlocking would also wait for
    // its child.
    first.join()
  }

  /** The XML steps registered for the language of an XML file, run on the proposals of a caret inside a tag. */
  private fun xmlPipelineSteps(project: Project) {
    // caret lands between <item> and </item> of the empty item. The second <item> starts at 26
    // ("<list>\n" is 7 characters and "  <item>a</item>\n" is 17 more, then two spaces), so caret
    // = 26 + 6 = 32.
    val text = "<list>\n  <item>a</item>\n  <item></item>\n</list>\n"
    val caret = text.indexOf("<item></item>") + "<item>".length
    // The PSI file is built from three pieces whose texts concatenate to text: a 26-character
    // prefix, the item tag and the closing part. findElementAt(32) therefore lands inside the tag.
    val tag = XmlTagImpl("item", PsiElementBase("<item>"), PsiElementBase("</item>"))
    val file = PsiFileBase(project, LightVirtualFile("items.xml", text), XMLLanguage.INSTANCE,
                           PsiElementBase("<list>\n  <item>a</item>\n  "), tag, PsiElementBase("\n</list>\n"))
    val editor = EditorImpl(DocumentImpl(text), project).also { it.caretModel.primaryCaret.moveToOffset(caret) }
    val request = InlineCompletionEvent.DirectCall(editor, file).toRequest()!!
    // The positional arguments give the editor, file, caret and element at the caret, the request
    // and XML as the language; !! throws if no element is found at the caret.
    val parameters = MLCompletionParameters(editor, file, caret, file.findElementAt(caret)!!, false, request, true, XMLLanguage.INSTANCE, null)
    // configure returns the additional transformers and soft filters for the parameters' language.
    val configuration = MLCompletionPipelineConfigurator.configure(parameters)
    println("XML steps: ${configuration.additionalTransformers.map { it.javaClass.simpleName }}, filters ${configuration.additionalSoftFilters}")
    for (suggestion in listOf("b</item", "b</", "c</item>", "d<")) {
      // Each suggestion starts as a proposal with score 0.9 and passes through every transformer
      // in list order, each taking the previous result.
      val transformed = configuration.additionalTransformers.fold(RawMLCompletionProposal(suggestion, 0.9)) { p, t -> t.transformRaw(p) }
      println("  '$suggestion' -> '${transformed.suggestion}'")
    }
    // The copy changes only the language, to plain text, and the print shows how many transformers
    // that configuration has.
    val other = parameters.copy(accurateLanguage = PlainTextLanguage.INSTANCE)
    println("  steps for a plain-text file: ${MLCompletionPipelineConfigurator.configure(other).additionalTransformers.size}")
  }

  /** A file of [text] in [language], as its language plugin parses it. */
  private fun parsed(project: Project, name: String, language: Language, text: String) =
    PsiFileFactory.getInstance(project).createFileFromText(name, language, text, true, false, false, null)

  /** The correctness enrichers, asked as the analyzer asks a kit's enricher: what is wrong with each suggestion put at '|'. */
  private fun correctness(project: Project) {
    // check removes the '|' marker and parses the file once. It then runs the enricher for each
    // suggestion at text.indexOf('|'), which equals the caret offset in the stripped text because
    // each text has exactly one marker; in "|\n" the offset is 0. Each error prints as its short
    // message, severity and offset range.
    fun check(title: String, enricher: SuggestionEnricher, file: (String) -> PsiFile, text: String, vararg suggestions: String) {
      println("$title:")
      val f = file(text.replace("|", ""))
      for (suggestion in suggestions) {
        // Each suggestion gets a new editor over the parsed text, an empty suffix and no matched
        // enclosure indices.
        val errors = enricher.enrich(EditorImpl(DocumentImpl(f.text), project), f, text.indexOf('|'), suggestion, "", null)
        println("  '${suggestion.escaped()}' -> ${errors.map { "${it.shortMessage} ${it.severity} at ${it.location.startOffset}..${it.location.endOffset}" }}")
      }
    }
    /** The enricher a language's kit makes of [tool]: the suggestion is put into a copy of the file, parsed anew. */
    fun enricherOf(tool: EnrichmentTool, name: String, language: Language) = object : SuggestionEnricherBase(listOf(tool)) {
      // The suggestion and one space are spliced into the original text at suggestionOffset, and
      // the result is parsed as a new file; suffix and matchedEnclosuresIndices are ignored. With
      // the Java text, "y + 1;" gives the line "    return y + 1; ".
      override fun buildFileWithSuggestion(originalFile: PsiFile, suggestionOffset: Int, suggestion: String, suffix: String, matchedEnclosuresIndices: Set<Int>?) =
        parsed(project, name, language, originalFile.text.take(suggestionOffset) + suggestion + " " + originalFile.text.drop(suggestionOffset))
    }
    /** A language plugin's kit, as far as the enrichers read it: how it imports a name. */
    fun kit(fixer: MLCompletionImportFixer) = object : MLCompletionLanguageKit by TextSupporter() {
      // Every kit member comes from a new TextSupporter except importFixer, which is the fixer
      // passed in.
      override val importFixer = fixer
    }
    // Three strings are mapped to Java error messages, and the last one is not a compiler message.
    println("Java messages: " + listOf("Cannot resolve symbol 'x'", "Missing return statement", "no such message").map { JavaErrorMessages.fromMessage(it) })
    // The Java tool is internal to the plug-in: made by name, as the Java kit of the plug-in makes it.
    val javaTool = Class.forName("com.intellij.ml.inline.completion.java.features.correctness.JavaErrorEnrichmentTool")
      .getDeclaredConstructor(Boolean::class.java).newInstance(false) as EnrichmentTool
    // A class Square with no members is written to the project folder before the Java check. The
    // suggestion Square.ONE names a member that class does not declare.
    Files.writeString(java.nio.file.Path.of(project.basePath!!, "Square.java"), "package shapes;\nclass Square {}\n")
    check("Java", enricherOf(javaTool, "A.java", JavaLanguage.INSTANCE), { parsed(project, "A.java", JavaLanguage.INSTANCE, it) },
          "class A {\n  int f(int y) {\n    return |\n  }\n}\n", "y + 1;", "Square.ONE;", "x + 1;", "Y + 1;")
    // Shapes.kt declares Circle, so "Circle(1.0)" names a class in the project folder, while Cirle
    // is declared nowhere in the written files.
    Files.writeString(java.nio.file.Path.of(project.basePath!!, "Shapes.kt"), "class Circle(val r: Double)\n")
    check("Kotlin", enricherOf(KotlinEnrichmentTool(kit(KotlinImportFixer())), "a.kt", KotlinLanguage.INSTANCE), { parsed(project, "a.kt", KotlinLanguage.INSTANCE, it) },
          "|\n", "fun f() = { 1 }", "fun f(x: Int) = x + 1", "fun f() = Circle(1.0)", "fun f() = Cirle(1.0)")
    // The Python text becomes an expression code fragment instead of going through the file
    // factory. area takes two parameters, so "area(2, 3, 4)" passes three, and "area(2, 3))" adds
    // a closing parenthesis.
    check("Python", PythonSuggestionEnricher(kit(MLCompletionImportFixer.EMPTY)), { PyExpressionCodeFragmentImpl(project, "a.py", it, true) },
          "def area(w, h):\n    return w * h\n\nx = |", "area(2, 3)", "area(2, 3, 4)", "area(2, 3))")
    // The CSS text declares --main but not --accent, and the last suggestion adds closing braces
    // after the value.
    check("CSS", CssSuggestionEnricher(), { parsed(project, "a.css", CSSLanguage.INSTANCE, it) },
          ":root { --main: teal; }\np { color: | }", "var(--main);", "var(--accent);", "teal; }}")
    check("SCSS", SassScssSuggestionEnricher(SCSSLanguage.INSTANCE), { parsed(project, "a.scss", SCSSLanguage.INSTANCE, it) },
          "\$main: teal;\np { color: | }", "\$main;", "\$accent;", "\$main; }}")
    // The C++ text is a code fragment from the element factory, and it declares no function named
    // area.
    check("C++", OCSuggestionEnricher(), { OCElementFactory.codeFragment(it, project, null, false, false) },
          "int main() {\n  |\n}\n", "return 0;", "return area(2, 3);", "return area(2, 3));")
    // The kit is looked up by language, and !! throws if no kit is registered for it. var.region
    // is declared in the text while var.zone is not, and the third suggestion puts valeu where the
    // first has value.
    check("Terraform (the registered kit's enricher)", CloudCompletionLanguageKit[TerraformLanguage]!!.suggestionEnricher, { parsed(project, "main.tf", TerraformLanguage, it) },
          "variable \"region\" {\n  type = string\n}\noutput \"where\" {\n  |\n}\n", "value = var.region", "value = var.zone", "valeu = var.region")
  }

  /**
   * Three property pairs are set in turn and isNightly is printed for each; the last pair stays
   * set after the loop.
   */
  private fun nightly() {
    println("nightly build:")
    for ((eap, build) in listOf("false" to "IU-253.28294", "true" to "IU-253.28294", "true" to "IU-253.28294.12")) {
      System.setProperty("idea.is.eap", eap)
      System.setProperty("idea.build.number", build)
      println("  early access=$eap, build $build: ${NightlySupport.isNightly()}")
    }
  }

  /** The diagnostics tool window shows what the providers' caches hold. */
  private fun diagnosticsWindow(project: Project) = runBlocking {
    // The diagnostics property is set before the tool window is registered from its extension.
    System.setProperty("ml.completion.enable.diagnostics", "true")
    val window = ToolWindowManager.getInstance(project).registerToolWindowFromExtension(project, "ML Completion Diagnostics")
    println("diagnostics tool window tabs: ${window.contentManager.contents.map { it.displayName }}")
    // Tabs are used by position: 0 completions, 1 logs, 2 caches, 3 mock.
    val logs = window.contentManager.contents[1]
    // When headless, it prints the note and returns, since the rest needs a visible frame.
    if (GraphicsEnvironment.isHeadless()) return@runBlocking println("  (headless: the window is not shown)")
    val frame = JFrame("ML Completion Diagnostics").apply { contentPane.add(window.component); setSize(800, 400); isVisible = true }
    val editor = EditorImpl(DocumentImpl("val x = 1\nval y = \n"), project)
    val cache = MLInlineCompletionCache()
    // Two proposals are cached at offset 18, just after "val y = " and before the final newline of
    // the 19-character text.
    cache.addRaw(LightweightCacheKey.of(editor, 18), RawMLCompletionProposal("x + 1", 0.8))
    cache.addRaw(LightweightCacheKey.of(editor, 18), RawMLCompletionProposal("2", 0.5))
    window.contentManager.selectedContent = window.contentManager.contents[0]
    frame.validate()
    // The fixed waits give the window time to update; the prints read whatever the components hold
    // when each wait ends.
    delay(1500)
    // asked where no earlier completion is cached, so the local model is asked and the logs tab shows its steps
    println("  two completions while the window is open: ${complete(project, NOTES + "wait(1")}, ${complete(project, NOTES + "zzz")}")
    delay(2500)
    // rows keeps only list items whose text starts with MLCompletionLogItem and shows the part
    // between the first "(" and ", type".
    println("  completions tab rows: ${rows(window.component)}")
    window.contentManager.selectedContent = logs
    // The logs tab's text areas and panes are joined, and the print gives its line count and then
    // the first six lines.
    println("  logs tab, ${texts(logs.component).joinToString("").lines().size} lines, the first ones:")
    texts(logs.component).joinToString("").lines().take(6).forEach { println("    $it") }
    window.contentManager.selectedContent = window.contentManager.contents[2]
    frame.validate()
    delay(2500)
    println("  proposals shown in the caches tab: ${texts(window.contentManager.contents[2].component)}")
    fun button(tab: java.awt.Component, text: String) = components(tab).filterIsInstance<JButton>().first { it.text == text }
    // the user resets the caches first, so that the mock, not the cache, answers where completion was asked before
    SwingUtilities.invokeAndWait { button(window.contentManager.contents[2].component, "Reset plugin caches").doClick() }
    delay(1000)
    println("  after 'Reset plugin caches' the caches tab shows: ${texts(window.contentManager.contents[2].component)}")
    // In one event-thread call, the mock tab's first text area gets two lines and its Add button
    // is clicked.
    val mock = window.contentManager.contents[3].component
    SwingUtilities.invokeAndWait {
      components(mock).filterIsInstance<javax.swing.JTextArea>().first().text = "mocked(1)\nmocked(2)"
      button(mock, "Add").doClick()
    }
    // The same completion is asked after the mock is added and again after the mock and caches are
    // reset, so the two prints can be compared.
    println("  mocked response added in the mock tab: ${complete(project, NOTES + "wait(")}")
    SwingUtilities.invokeAndWait { button(mock, "Reset mock and plugin caches").doClick() }
    println("  after 'Reset mock and plugin caches': ${complete(project, NOTES + "wait(")}")
    frame.dispose()
  }

  /**
   * Collects texts depth-first, each component before its children; only JTextArea and JTextPane
   * contribute.
   */
  private fun texts(c: java.awt.Component): List<String> =
    (if (c is javax.swing.JTextArea || c is javax.swing.JTextPane) listOf((c as javax.swing.text.JTextComponent).text) else emptyList()) +
    ((c as? java.awt.Container)?.components?.flatMap(::texts) ?: emptyList())

  /**
   * Lists the component followed by all its descendants in pre-order.
   */
  private fun components(c: java.awt.Component): List<java.awt.Component> =
    listOf(c) + ((c as? java.awt.Container)?.components?.flatMap(::components) ?: emptyList())

  /**
   * Searches every JList in the tree, in the same depth-first order as texts.
   */
  private fun rows(c: java.awt.Component): List<String> =
    (if (c is javax.swing.JList<*>) (0 until c.model.size).map { c.model.getElementAt(it).toString() }.filter { it.startsWith("MLCompletionLogItem") }
      .map { it.substringAfter("(").substringBefore(", type") } else emptyList()) +
    ((c as? java.awt.Container)?.components?.flatMap(::rows) ?: emptyList())

  /** The user dump: asked for, collected for a while, written to a temporary file. */
  private fun dumpDiagnostics(project: Project) = runBlocking {
    // The action is found by id; !! throws if it is not registered.
    val action = ActionManager.getInstance().getAction("MLCompletion.DumpDiagnostics")!!
    val event = AnActionEvent.createFromAnAction(action, null, "Main", DataContext { if (it == CommonDataKeys.PROJECT.name) project else null })
    val shown = mutableListOf<String>()
    // The test dialog records each message and answers NO to the first and OK to every later one.
    // The first action call is therefore declined and the second accepted.
    TestDialogManager.setTestDialog { message -> shown += message; if (shown.size == 1) Messages.NO else Messages.OK }
    action.actionPerformed(event)
    println("user dump declined: dialogs ${shown.size}")
    action.actionPerformed(event)
    println("user dump accepted: ${shown.last()}")
    // A completion is asked while the accepted dump is still collecting.
    println("  meanwhile: ${complete(project, NOTES + "greet(\"Bob\"")}")
    val started = System.currentTimeMillis()
    // Polls every 100 ms, for up to 20 seconds, for a third dialog, and then prints the last
    // message, whether or not a third one arrived.
    while (shown.size < 3 && System.currentTimeMillis() - started < 20_000) delay(100)
    println("  after ${(System.currentTimeMillis() - started) / 1000} s: ${shown.last()}")
    // Reads the file whose path follows "saved to " in the last message.
    val lines = java.io.File(shown.last().substringAfter("saved to ")).readLines()
    println("  ${lines.size} lines collected, the first: ${lines.firstOrNull()}")
    // Clearing the test dialog stops the recording lambda from answering later dialogs.
    TestDialogManager.setTestDialog(null)
  }

  // cloud completion, the bridge API, the AI-plugin installer
  private fun cloud() {
    // The cloud project folder holds src/A.kt, src/Secret.kt and an .aiignore naming Secret.kt,
    // which bridge and cloudProvider read later.
    val dir = Files.createTempDirectory("part002cloud")
    Files.createDirectories(dir.resolve("src"))
    Files.writeString(dir.resolve("src/A.kt"), "fun main() {\n")
    Files.writeString(dir.resolve("src/Secret.kt"), "val key = 42\n")
    Files.writeString(dir.resolve(".aiignore"), "Secret.kt\n")
    // what the installer left before this start: the AI terms accepted, the assistant to be shown
    Prefs.putBoolean(LicenseAiNonCommercialUtil.getAiTermsAcceptedKey(), true)
    PropertiesComponent.getInstance().setValue("llm.installer.force.show.assistant", true)
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    // A short wait before reading what the startup activity did.
    runBlocking { delay(300) }
    // "terms flag consumed" is true when the accepted-terms preference now reads false, its
    // default.
    println("startup activity: assistant shown ${AiToolWindowService().getToolWindow(project)?.isVisible}, " +
            "terms flag consumed ${!Prefs.getBoolean(LicenseAiNonCommercialUtil.getAiTermsAcceptedKey(), false)}, AI plugin ${getLLMPluginInstallationState()}, " +
            "licence ${aILicenseState.value}")
    assistantToolWindow(project)
    hub(project)
    promo(project)
    discover(project)
    bridge(project, dir)
    availability()
    cloudProvider(project, dir)
    kits(project, dir)
    codeEngine()
    debugger(project, dir)
    settingsPage(project)
    detailedLog()
    policy(project)
    streaming()
    ProjectManager.getInstance().closeAndDispose(project)
  }

  /** The assistant's tool window: the wizard, the content of an installed assistant, the panel of a disabled plugin. */
  private fun assistantToolWindow(project: Project) {
    // !! throws if no tool window is registered under AIAssistant.
    val window = ToolWindowManager.getInstance(project).getToolWindow("AIAssistant")!!
    // contents reads the class names of the window's current contents on each call, so each print
    // reflects the changes made before it.
    fun contents() = window.contentManager.contents.map { it.component.javaClass.simpleName }
    println("assistant tool window '${window.stripeTitle}': ${contents()}")
    if (!GraphicsEnvironment.isHeadless()) {
      val frame = JFrame("AI Assistant").apply { contentPane.add(window.component); setSize(420, 300); isVisible = true }
      runBlocking { delay(500) }
      val image = java.awt.image.BufferedImage(frame.contentPane.width, frame.contentPane.height, java.awt.image.BufferedImage.TYPE_INT_RGB)
      // The content pane is painted into the image on the event thread, and the image is then
      // written to a new temporary PNG file.
      javax.swing.SwingUtilities.invokeAndWait { frame.contentPane.paint(image.graphics) }
      val file = Files.createTempFile("assistant", ".png").also { javax.imageio.ImageIO.write(image, "png", it.toFile()) }
      println("  shown in a window, saved to $file")
      frame.dispose()
    }
    // The extension is registered with its own disposable, so disposing it removes the extension
    // again.
    val installed = Disposer.newDisposable()
    AIAssistantContentExtension.EP_NAME.point.registerExtension(object : AIAssistantContentExtension {
      override fun getContent(project: Project, toolWindow: ToolWindowEx) = JLabel("chat")
    }, installed)
    println("  with an installed assistant: ${contents()}")
    // The plugin is disabled and the extension removed before reading the contents, and the plugin
    // is enabled again afterwards.
    PluginManagerCore.disablePlugin(AiPluginCoreConstants.LLM_PLUGIN_ID)
    Disposer.dispose(installed)
    println("  with the AI plugin disabled: ${contents()}")
    PluginManagerCore.enablePlugin(AiPluginCoreConstants.LLM_PLUGIN_ID)
    // Asks for an id that nothing registered, and the answer is printed as it comes back.
    println("  a window no one registered: ${ToolWindowManager.getInstance(project).getToolWindow("NoSuchWindow")}")
  }

  /** The AI hub's toolbar action: hidden unless the hub is on and a project is at hand; its popup lists the hub's actions. */
  private fun hub(project: Project) {
    val action = ActionManager.getInstance().getAction("AIHub.Popup")!!
    val context = DataContext { if (it == CommonDataKeys.PROJECT.name) project else null }
    // update creates a new event for the context on each call, runs the action's update and
    // returns its presentation.
    fun update(context: DataContext) = AnActionEvent.createFromAnAction(action, null, "MainToolbar", context).also { action.update(it) }.presentation
    println("AI hub action, hub off: visible ${update(context).isVisible}")
    // This property turns the hub on, and it is cleared at the end of the method.
    System.setProperty("llm.support.llm.14631", "true")
    println("  hub on, no AI licence: visible ${update(context).isVisible}, '${update(context).text}'")
    // A data context that answers null for every key, so the event has no project.
    println("  no project: visible ${update(DataContext { null }).isVisible}")
    // The input event is a mouse click on a new JButton.
    action.actionPerformed(AnActionEvent.createFromAnAction(action, MouseEvent(JButton(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false), "MainToolbar", context))
    println("  popup actions: ${ActionUtil.getActionGroup("AIHub.NotInstalled")!!.getChildren(null).map { it.templateText }}")
    java.awt.Window.getWindows().filterIsInstance<javax.swing.JWindow>().forEach { it.dispose() } // the user closes the popup
    System.clearProperty("llm.support.llm.14631")
  }

  /** The onboarding promo: asked twice, decided once; without the remote verdict it waits for a later start. */
  private fun promo(project: Project) = runBlocking {
    // maybeShowWindow is called twice in a row, and the stored state is printed after a 500 ms
    // wait.
    val advisor = AIPromoWindowAdvisor.getInstanceAsync()
    advisor.maybeShowWindow(project)
    advisor.maybeShowWindow(project)
    delay(500)
    println("promo window: ${AIPromoWindowAdvisorStateService.getInstance().state}")
  }

  /** The short guide of AI features: four SQL features in the database IDE, five elsewhere. */
  private fun discover(project: Project) {
    // buttons collects the text of every DisclosureButton in the tree, depth-first.
    fun buttons(c: java.awt.Component): List<String> =
      (if (c is DisclosureButton) listOf(c.text) else emptyList()) + ((c as? java.awt.Container)?.components?.flatMap { buttons(it) } ?: emptyList())
    println("AI features: ${buttons(createShortDiscoverAI(JPanel(), project, { _, _, _, _ -> }, {}, true))}")
    // The platform prefix property is set for the second call only and cleared after it.
    System.setProperty("idea.platform.prefix", "DataGrip")
    println("  in the database IDE: ${buttons(createShortDiscoverAI(JPanel(), project, { _, _, _, _ -> }, {}, true))}")
    System.clearProperty("idea.platform.prefix")
  }

  /** The bridge API as other plugins call it: paths and texts that may leave, sign-in, settings, the AI gateway. */
  private fun bridge(project: Project, dir: java.nio.file.Path) = runBlocking {
    // Both files must exist in the cloud folder, or !! throws.
    val a = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("src/A.kt"))!!
    val secret = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("src/Secret.kt"))!!
    println("bridge: path ${CloudPrivacyImpl.toPString(a, project).string}, ignored ${CloudPrivacyImpl.isIgnored(a, project)}, " +
            "text ${CloudPrivacyImpl.readVirtualFile(a, project).string.trim()}")
    // Secret.kt is the file that .aiignore names.
    println("  AI-ignored ${secret.name}: ignored ${CloudPrivacyImpl.isIgnored(secret, project)}, text '${CloudPrivacyImpl.readVirtualFile(secret, project).string}'")
    println("  signed in ${CloudCompletionAuthImpl.isAuthenticated()}, assistant allowed (licence) ${CloudCompletionAuthImpl.isAssistantAllowed(project)}")
    // Excluded extensions are given as one comma-separated string.
    CloudCompletionSettingsImpl.setIgnoredCompletionExtensions("txt, log")
    println("  completion on ${CloudCompletionSettingsImpl.isEnabled()}, excluded extensions ${CloudCompletionSettingsImpl.getIgnoredCompletionExtensions()}")
    val codestral = MistralProfileIDs.Completion.codestral.to()
    // The completion is sent with a prefix and an empty suffix; all streamed chunks are collected,
    // joined, and printed with newlines escaped.
    println("  completion of 'fun main() {': ${CloudCompletionViaChatNetworkImpl.sendCompletion(project, codestral, PString("fun main() {\n  println(1)"), PString("")).toList().joinToString("").escaped()}")
    val chat = CloudCompletionViaChatNetworkImpl.toCompletionChat(null, PString("val xs = listOf(1, 2"))
    println("  chat completion of 'val xs = listOf(1, 2': ${CloudCompletionViaChatNetworkImpl.sendChat(project, codestral, object : CloudPrompt<LLMChat> {
      override fun toChatMessage() = chat
    }).toList().joinToString("")}")
    println("  text completion of 'completion of compl': ${CloudCompletionTextNetworkImpl.sendTextCompletionsTask(project, CloudTextCompletionData("completion of compl", ai.grazie.nlp.langs.Language.ENGLISH)).toList()}")
    // The gateway property is set for one call only. runCatching keeps that call's exception for
    // the print, which is null if nothing was thrown.
    System.setProperty("ai.gateway.fail", "true")
    println("  gateway down: ${runCatching { CloudCompletionViaChatNetworkImpl.sendCompletion(project, codestral, PString("f("), PString("")).toList() }.exceptionOrNull()}")
    System.clearProperty("ai.gateway.fail")
  }

  /** The cloud provider, asked by the editor as the host asks it; the licence stand-in answers "no licence", so it stays off and answers Empty. */
  private fun cloudProvider(project: Project, dir: java.nio.file.Path) = runBlocking {
    // The cast throws ClassCastException if the provider with this id is not an
    // MLInlineCompletionProvider.
    val provider = InlineCompletionProvider.EP_NAME.extensionList.first { it.id.id == "CloudInlineCompletionProvider" } as MLInlineCompletionProvider
    // Falls back to a locally created language when no kotlin language is registered.
    val kotlin = Language.findLanguageByID("kotlin") ?: object : Language("kotlin") {}
    // B.kt is not on disk, so a light virtual file is used for it, and its text is a comment line.
    for ((name, text) in listOf("src/A.kt" to "fun main() {\n", "src/Secret.kt" to "val key = 42\n", "src/B.kt" to "// fun main() {")) {
      val vFile = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(name)) ?: LightVirtualFile("B.kt", text)
      // The caret goes just after the first '{'. That is 12 for "fun main() {\n" and 15 for "//
      // fun main() {", and 0 for "val key = 42\n", where indexOf gives -1.
      val editor = EditorImpl(DocumentImpl(text), project).also { it.caretModel.primaryCaret.moveToOffset(text.indexOf('{') + 1) }
      val event = InlineCompletionEvent.DirectCall(editor, PsiFileBase(project, vFile, kotlin, PsiElementBase(text)))
      // runCatching lets the exception's text be printed in place of the answer's class name.
      val answer = runCatching { provider.getSuggestionDebounced(event.toRequest()!!) }
      println("cloud provider, $name: enabled ${provider.isEnabled(event)}, answer ${answer.getOrNull()?.javaClass?.simpleName ?: answer.exceptionOrNull()}")
    }
  }

  /** The language kits, as the cloud request asks them behind the licence check: the kit of each file's language and its rules; a comment is skipped. */
  private fun kits(project: Project, dir: java.nio.file.Path) = runBlocking {
    // Seven cases. Markdown and YAML each appear twice, the second time ending inside a comment,
    // followed by SQL, RBS and plain text.
    for ((name, language, text) in listOf(
      Triple("README.md", MarkdownLanguage.INSTANCE, "# Notes\nSee the [guide"), Triple("README.md", MarkdownLanguage.INSTANCE, "# Notes\n<!-- todo "),
      Triple("app.yaml", YAMLLanguage.INSTANCE, "server:\n  port:"), Triple("app.yaml", YAMLLanguage.INSTANCE, "server: # the main "),
      Triple("q.sql", SqlLanguage.INSTANCE, "SELECT name FROM users WHERE "), Triple("user.rbs", RbsLanguage.getInstance(), "class User\n  "), Triple("notes.txt", PlainTextLanguage.INSTANCE, "Dear team,\nthe release "))) {
      val editor = EditorImpl(DocumentImpl(text), project).also { it.caretModel.primaryCaret.moveToOffset(text.length) }
      val event = InlineCompletionEvent.DirectCall(editor, PsiFileBase(project, LightVirtualFile(name, text), language, PsiElementBase(text)))
      // of returns null for a request it skips, and the print then says "skipped".
      val request = CloudCompletionRequest.of(event.toRequest()!!)
      val kit = request?.languageKit
      println("kit for $name '${text.escaped()}': " + if (kit == null || request == null) "skipped" else "${kit.javaClass.simpleName}, enabled ${kit.languageSettings.isEnabled}, " +
        "context ${kit.contextCollector.id}, enclosures ${kit.enclosures.pairs}, several lines ${kit.multilineSupporter.isSuitable(request.parameters)}, " +
        "text completion ${kit.languageSettings.textCompletionEnabled}, experimental ${kit.isExperimental}, prefers Mellum ${kit.prefersMellum(request)}")
      // Suggestions are checked only for SQL and RBS; other languages get an empty list through
      // orEmpty.
      val checks = mapOf(SqlLanguage.INSTANCE to listOf("name = 'bob'", "name = 'bob"), RbsLanguage.getInstance() to listOf("def name: () -> String", "def name: String"))
      if (kit != null) for (suggestion in checks[language].orEmpty())
        // kit is non-null only when request is non-null, so request!! does not throw here.
        println("  check of '$suggestion': ${kit.suggestionEnricher.enrich(editor, request!!.parameters.file, text.length, suggestion, "", null).map { it.debugName }}")
    }
    // vars.tf declares a variable, a resource and a locals block. main.tf is rewritten for each of
    // the two texts, and the second ends inside a comment.
    Files.createDirectories(dir.resolve("infra"))
    Files.writeString(dir.resolve("infra/vars.tf"), "variable \"region\" {\n  default = \"eu\"\n}\nresource \"a\" \"b\" {}\nlocals {\n  name = \"app\"\n}\n")
    for (text in listOf("resource \"x\" \"y\" {\n  ", "resource \"x\" \"y\" { # the ")) {
      val main = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("infra/main.tf"), text))!!
      val editor = EditorImpl(DocumentImpl(text), project).also { it.caretModel.primaryCaret.moveToOffset(text.length) }
      val request = CloudCompletionRequest.of(InlineCompletionEvent.DirectCall(editor, PsiFileBase(project, main, TerraformLanguage, PsiElementBase(text))).toRequest()!!)
      // Prints the kit class, whether several lines suit the request, and each collected context
      // item's path and escaped content.
      println("kit for main.tf '${text.escaped()}': " + if (request == null) "skipped" else "${request.languageKit.javaClass.simpleName}, several lines ${request.languageKit.multilineSupporter.isSuitable(request.parameters)}, " +
        "context ${request.languageKit.contextCollector.collect(request).toList().map { "${it.filepath}: ${it.content.escaped()}" }}")
    }
  }

  /** The code-engine context strategies, asked by a cloud request for a Kotlin file in two small projects; a project with no other file gives none. */
  private fun codeEngine() = runBlocking {
    val kotlin = Language.findLanguageByID("kotlin") ?: object : Language("kotlin") {}
    // Three projects, each a map of path to text. mapOf keeps insertion order, so the first entry
    // is the file completed; the third project has only that file.
    val projects = listOf(
      mapOf("src/Shapes.kt" to "fun area(circle: Circle) = PI * circle.radius * circle.radius\n", "src/Circle.kt" to "class Circle(val radius: Double)\n",
        "src/Log.kt" to "fun log(message: String) = println(message)\n", "notes.md" to "circle radius area\n"),
      mapOf("src/Main.kt" to "fun main() {\n  val user = loadUser(1)\n", "src/Users.kt" to "fun loadUser(id: Int) = User(id, \"bob\")\n", "src/User.kt" to "data class User(val id: Int, val name: String)\n"),
      mapOf("src/Alone.kt" to "fun alone() = 1\n"))
    for (files in projects) {
      val dir = Files.createTempDirectory("part002engine")
      // Parent folders are created before each file is written.
      files.forEach { (name, text) -> Files.createDirectories(dir.resolve(name).parent); Files.writeString(dir.resolve(name), text) }
      val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
      val (name, text) = files.entries.first()
      val file = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(name))!!
      val editor = EditorImpl(DocumentImpl(text), project).also { it.caretModel.primaryCaret.moveToOffset(text.length) }
      // Both !! calls throw if the event gives no request or of skips it.
      val request = CloudCompletionRequest.of(InlineCompletionEvent.DirectCall(editor, PsiFileBase(project, file, kotlin, PsiElementBase(text))).toRequest()!!)!!
      // Three strategies run on the same request, the first two limited to the language set "kt".
      for (collector in listOf(CodeEngineCommonStrategies.intersectionOverUnion(LanguageSet("kt")), CodeEngineCommonStrategies.fullLineRag(LanguageSet("kt")), CodeEngineCommonStrategies.directoryRepomap()))
        println("code engine ${collector.id} for $name: ${collector.collect(request).toList().map { "${it.filepath} (${it.name}): ${it.content.escaped()}" }}")
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }

  /** The cloud completion settings page as the Settings dialog builds it; the user is not signed in, so the bound rows hide behind the activation row. */
  private fun settingsPage(project: Project) {
    // Searches every configurable group for the id ai.completion.settings; first throws if it is
    // absent.
    val page = ShowSettingsUtilImpl.getConfigurableGroups(project, true).flatMap { it.configurables }
      .filterIsInstance<SearchableConfigurable>().first { it.id == "ai.completion.settings" }
    val component = page.createComponent()
    // tree describes buttons, combo boxes and text components, marking hidden and disabled ones.
    // Tags and whitespace runs in texts become single spaces, and it does not descend into combo
    // boxes.
    fun tree(c: java.awt.Component): List<String> = listOfNotNull(when (c) {
      is javax.swing.AbstractButton -> "${c.javaClass.simpleName} '${c.text}'"
      is javax.swing.JComboBox<*> -> "combo box ${c.selectedItem}"
      is javax.swing.text.JTextComponent -> "text '${c.text.replace(Regex("<[^>]*>|\\s+"), " ").trim()}'"
      else -> null
    }?.let { it + (if (c.isVisible) "" else " (hidden)") + (if (c.isEnabled) "" else " (disabled)") }) +
      ((c as? java.awt.Container)?.takeIf { it !is javax.swing.JComboBox<*> }?.components?.flatMap { tree(it) } ?: emptyList())
    println("settings page '${page.displayName}' (${page.id}):")
    tree(component).forEach { println("  $it") }
    val fields = tree(component).size
    (generateSequence(listOf<java.awt.Component>(component)) { it.flatMap { c -> (c as? java.awt.Container)?.components?.toList().orEmpty() }.ifEmpty { null } }
      .flatten().filterIsInstance<javax.swing.JComboBox<Any>>().single()).selectedItem = CloudCompletionPolicy.Creative
    // single() above requires exactly one combo box in the page. apply writes the page's values,
    // and the policy is then read back from the settings state.
    page.apply()
    println("  after choosing Creative and applying ($fields controls): policy ${CloudCompletionSettings.getInstance().state.policy}")
    if (!GraphicsEnvironment.isHeadless()) {
      val frame = JFrame(page.displayName).apply { contentPane.add(component); setSize(640, 360); isVisible = true }
      runBlocking { delay(500) }
      val image = java.awt.image.BufferedImage(frame.contentPane.width, frame.contentPane.height, java.awt.image.BufferedImage.TYPE_INT_RGB)
      javax.swing.SwingUtilities.invokeAndWait { frame.contentPane.paint(image.graphics) }
      println("  shown in a window, saved to ${Files.createTempFile("settings", ".png").also { javax.imageio.ImageIO.write(image, "png", it.toFile()) }}")
      frame.dispose()
    }
    // Releases the page's UI after it is used, whether or not it was shown.
    page.disposeUIResources()
  }

  /** The detailed completion log as the host takes it: a registered counter collector, whose group lists the events it may log to its recorder. */
  private fun detailedLog() {
    // Lists every registered counter collector; group!! throws if any collector returns no group.
    for (collector in ExtensionPointName<CounterUsagesCollector>("com.intellij.statistics.counterUsagesCollector").extensionList) {
      val group = collector.getGroup()!!
      println("counter collector ${collector.javaClass.simpleName}: group ${group.id} (recorder ${group.recorder}), events ${group.events.map { "${it.eventId} ${it.fields.map { f -> f.name }}" }}")
    }
  }

  /** The debugger's expression editor: the debugger client, chosen by its strategy, asks for an expression from the suspended file and its variables. */
  private fun debugger(project: Project, dir: java.nio.file.Path) = runBlocking {
    val a = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("src/A.kt"))!!
    // The session is suspended at offset 12 of A.kt, right after '{', with one frame variable,
    // args.
    val session = XDebugSessionImpl(project).apply { currentPosition = object : XSourcePosition { override val file = a; override val offset = 12 } }
    session.frameVariables["args"] = "String[0]"
    // Four cases: empty text, "ar" with caret 2, "f(ar)" with caret 4 between "ar" and ")", and
    // "ar" with no current session.
    for ((text, caret, current) in listOf(Triple("", 0, session), Triple("ar", 2, session), Triple("f(ar)", 4, session), Triple("ar", 2, null))) {
      XDebuggerManager.getInstance(project).currentSession = current
      val editor = EditorImpl(DocumentImpl(text), project).also { it.caretModel.primaryCaret.moveToOffset(caret) }
      // The editor is marked as the debugger's type before the event is built from it.
      InlineCompletionEditorType.mark(editor, InlineCompletionEditorType.XDEBUGGER)
      val event = InlineCompletionEvent.DirectCall(editor, PsiFileBase(project, LightVirtualFile("fragment.txt", text), PlainTextLanguage.INSTANCE, PsiElementBase(text)))
      val request = CloudCompletionRequest.of(event.toRequest()!!) ?: continue.also { println("debugger expression '$text': skipped") }
      val context = XDebuggerClient.composeContext(request)
      // The '|' marks the caret in the print, so "f(ar)" with caret 4 prints as f(ar|).
      println("debugger expression '${text.substring(0, caret)}|${text.substring(caret)}'${if (current == null) " with no session" else ""}: client ${ModelClientSelector.select(request)?.name}, " +
              "context ${context?.let { "file '${it.filePrefix.string.escaped()}|', variables '${it.visibleVariables}'" }}, " +
              "proposals ${context?.let { XDebuggerClient.getVariants(it).map { p -> p.data.toList().joinToString("").escaped() } }}")
    }
    // The current session is cleared after the loop, as it was left by the last case.
    XDebuggerManager.getInstance(project).currentSession = null
  }

  /** Cloud availability: failures 1-3 change nothing, the 4th disables cloud completion for a while; the action clears it. */
  private fun availability() {
    val service = CloudAvailabilityService.getInstance()
    // Seven failures are registered, and after each one the skip flag is read, giving a list of
    // seven booleans.
    println("cloud availability, skipped after each failure: ${(1..7).map { service.registerFailed(); service.shouldSkipDueToUnavailability() }}")
    val clear = ActionManager.getInstance().getAction("ClearCloudCompletionAvailabilityState")!!
    // The clear action runs with a context that answers null for every key.
    clear.actionPerformed(AnActionEvent.createFromAnAction(clear, null, "Tools", DataContext { null }))
    println("  after ${clear.templateText}: skipped ${service.shouldSkipDueToUnavailability()}")
  }

  /** The completion policy group of the hub: its actions choose the policy; it shows only to a signed-in user. */
  private fun policy(project: Project) {
    val group = ActionManager.getInstance().getAction("AIHub.CompletionPolicy") as ActionGroup
    val context = DataContext { if (it == CommonDataKeys.PROJECT.name) project else null }
    // The group's children are performed in reverse order. After each one the group is updated,
    // and the print shows the stored policy and the group's text and visibility.
    for (action in group.getChildren(null).toList().reversed()) {
      action.actionPerformed(AnActionEvent.createFromAnAction(action, null, HUB_PLACE, context))
      val event = AnActionEvent.createFromAnAction(group, null, HUB_PLACE, context).also { group.update(it) }
      println("policy after '${action.templateText}': ${CloudCompletionSettings.getInstance().state.policy}, group '${event.presentation.text}' shown ${event.presentation.isVisible}")
    }
  }

  /**
   * Only line feeds are replaced, so each printed value stays on one line; other control
   * characters pass unchanged.
   */
  private fun String.escaped() = replace("\n", "\\n")

  /** Streamed model text cut into whole lines. */
  private fun streaming() = runBlocking {
    // In the first list the line "cd" is split across two chunks, and the second list ends with z
    // and no final newline.
    for (chunks in listOf(listOf("ab\nc", "d\n"), listOf("x", "y\nz"))) {
      println("streamed ${chunks.map { it.escaped() }} as lines ${CompletionStreamingUtils.chunkByParts(chunks.asFlow()).toList().map { it.content.escaped() }}")
    }
  }

  /**
   * JvmStatic gives the object a static main that the JVM can start.
   */
  @JvmStatic
  fun main(args: Array<String>) {
    core()
    cloud()
    // The application is disposed after both parts, once their projects are closed.
    ApplicationManager.getApplication().dispose()
  }
}
