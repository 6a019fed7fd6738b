package examples

import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionHandler
import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultilineSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionStringLiteralSupporter
import com.intellij.openapi.fileTypes.PlainTextLanguage
import org.jetbrains.completion.full.line.language.CodeFormatter
import org.jetbrains.completion.full.line.language.LangState
import org.jetbrains.completion.full.line.language.ModelSettings
import org.jetbrains.completion.full.line.language.formatters.TextFormatter
import org.jetbrains.completion.full.line.language.supporters.BaseFullLineLanguageSupporter
import org.jetbrains.completion.full.line.language.supporters.FullLineLanguageSupporterEP
import com.intellij.internal.statistic.utils.StatisticsUploadAssistant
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
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import org.jetbrains.completion.full.line.impl.local.files.LocalModelsDownloadConsentManager
import java.nio.file.Files
import javax.swing.JFrame
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

// Part 002_com: inline and full-line completion, started as the host starts them.
object Part002 {
  // first half: the completion core and local full-line completion
  private fun core() {
    System.setProperty("idea.config.path", Files.createDirectories(Files.createTempDirectory("part002").resolve("config")).toString())
    val dir = Files.createTempDirectory("part002")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    fullLine(project)
    downloadConsent()
    sendingLogs()
    tasks()
    xmlPipelineSteps(project)
    nightly()
    diagnosticsWindow(project)
    dumpDiagnostics(project)
    ProjectManager.getInstance().closeAndDispose(project)
  }

  /** A language plugin's full-line supporter: plain text, with a local model of its own. */
  class TextSupporter : BaseFullLineLanguageSupporter() {
    override val langState = LangState()
    override val formatterFactory: (TextFormatter) -> CodeFormatter = CodeFormatter::of
    override val showInSettings = true
    override val shouldRefreshModelOnStartup = false
    override val multilineSupporter = MLCompletionMultilineSupporter.EMPTY
    override val stringLiteralSupporter = MLCompletionStringLiteralSupporter.EMPTY
    override val modelSettings = ModelSettings(PlainTextLanguage.INSTANCE)
  }

  /** The full-line provider, asked by the editor as the user types or calls completion, with the local model. */
  private fun fullLine(project: Project) = runBlocking {
    val bean = FullLineLanguageSupporterEP().apply { language = "TEXT"; implementationClass = TextSupporter::class.java.name }
    FullLineLanguageSupporterEP.EP_NAME.point.registerExtension(bean, project)
    System.setProperty("full.line.local.models", "TEXT")
    val text = "greet(\"Ann\", loud = true)\nwait(10)\nrun(\"rm -rf /\")\ngreet(\"Bob\", loud = false)\nrun(\"rm -rf /\")\ngreet(\"Ann\", loud = true)\nrun(\"ls\")\n"
    println("full-line completion in a text file (the local model continues lines the way the file did):")
    for (typed in listOf("greet(\"Ann\"", "wait(", "gre", "run(\"", "zzz")) {
      val document = text + typed
      val file = PsiFileBase(project, LightVirtualFile("notes.txt", document), PlainTextLanguage.INSTANCE, PsiElementBase(document))
      val editor = EditorImpl(DocumentImpl(document), project).also { it.caretModel.primaryCaret.moveToOffset(document.length) }
      val (provider, elements) = InlineCompletionHandler.invoke(InlineCompletionEvent.DirectCall(editor, file))!!
      println("  after '$typed': ${provider.id} shows '${elements.joinToString("") { it.text }}'")
    }
    System.clearProperty("full.line.local.models")
  }

  /** Local models are downloaded after the user agreed in a balloon, asked at most once in 30 days per language. */
  private fun downloadConsent() {
    val consent = LocalModelsDownloadConsentManager.getInstance()
    val kotlin = object : Language("kotlin") {}
    val java = object : Language("JAVA") {}
    println("download consent (policy ${consent.consentPolicy}):")
    fun request(language: Language): Notification? {
      val before = Notification.shown.size
      consent.withRequestingConsent(language) { println("  downloading the model for ${language.id}") }
      return Notification.shown.drop(before).lastOrNull()?.also { println("  balloon for ${language.id}: ${it.title}: ${it.content} ${it.actions.map { a -> a.templateText }}") }
    }
    val balloon = request(kotlin)!!
    println("  asked again at once: ${request(kotlin)?.title ?: "no balloon"}")
    fun choose(notification: Notification, index: Int) = SwingUtilities.invokeAndWait {
      notification.actions[index].actionPerformed(AnActionEvent.createFromDataContext("Notification", null) { if (it == "Notification") notification else null })
    }
    choose(balloon, 0)
    println("  kotlin balloon expired: ${balloon.isExpired}, kotlin consented after the download: ${consent.isConsented(kotlin)}")
    choose(request(java)!!, 2)
    println("  policy after 'never ask': ${consent.consentPolicy}; asked for java: ${request(java)?.title ?: "no balloon"}")
  }

  /** The startup activity asks once, in a marketplace build, to send usage statistics. */
  private fun sendingLogs() {
    System.setProperty("full.line.marketplace", "true")
    println("usage statistics consent (marketplace build), allowed before: ${StatisticsUploadAssistant.isSendAllowed()}")
    if (GraphicsEnvironment.isHeadless()) println("  not asked in a headless IDE")
    val clicker = thread(isDaemon = true) {
      while (true) {
        val dialog = Window.getWindows().filterIsInstance<JDialog>().firstOrNull { it.isShowing } ?: run { Thread.sleep(100); null } ?: continue
        val button = generateSequence(listOf<java.awt.Component>(dialog)) { it.flatMap { c -> (c as? java.awt.Container)?.components?.toList().orEmpty() }.ifEmpty { null } }
          .flatten().filterIsInstance<JButton>().first { it.text == "Send Statistics" }
        println("  statistics consent asked: '${dialog.title}', the user chooses '${button.text}'")
        SwingUtilities.invokeLater { button.doClick() }
        return@thread
      }
    }
    repeat(2) {
      val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("part002").toString())!!
      println("  project ${it + 1} opened; usage statistics allowed: ${StatisticsUploadAssistant.isSendAllowed()}${if (it > 0) " (not asked again)" else ""}")
      ProjectManager.getInstance().closeAndDispose(project)
    }
    clicker.interrupt()
    System.clearProperty("full.line.marketplace")
  }

  /** A model task: sends its proposals after a while; an interruptible one gives way to the next task. */
  private class Task(val name: String, val interruptible: Boolean, val work: Duration) : MLCompletionTask<String> {
    override val abortTimeout: Duration = 5.seconds
    override fun canBeInterruptedByNewerTask() = interruptible
    override suspend fun execute(output: Channel<String>) {
      output.send("$name started")
      delay(work)
      output.send("$name done")
    }
  }

  private fun tasks() = runBlocking {
    val executor = MLCompletionTaskExecutor.getInstance()
    println("task executor: one task at a time")
    val first = launch { println("  long task: ${executor.execute(Task("long", false, 1.seconds)).toList()}") }
    delay(100)
    val started = System.currentTimeMillis()
    println("  next task (waits for the long one): ${executor.execute(Task("next", true, 2.seconds)).let { flow ->
      launch { delay(300); println("  newer task, after ${System.currentTimeMillis() - started} ms: ${executor.execute(Task("newer", true, Duration.ZERO)).toList()}") }
      flow.toList()
    }}")
    first.join()
  }

  /** The XML steps registered for the language of an XML file, run on the proposals of a caret inside a tag. */
  private fun xmlPipelineSteps(project: Project) {
    val text = "<list>\n  <item>a</item>\n  <item></item>\n</list>\n"
    val caret = text.indexOf("<item></item>") + "<item>".length
    val tag = XmlTagImpl("item", PsiElementBase("<item>"), PsiElementBase("</item>"))
    val file = PsiFileBase(project, LightVirtualFile("items.xml", text), XMLLanguage.INSTANCE,
                           PsiElementBase("<list>\n  <item>a</item>\n  "), tag, PsiElementBase("\n</list>\n"))
    val editor = EditorImpl(DocumentImpl(text), project).also { it.caretModel.primaryCaret.moveToOffset(caret) }
    val request = InlineCompletionEvent.DirectCall(editor, file).toRequest()!!
    val parameters = MLCompletionParameters(editor, file, caret, file.findElementAt(caret)!!, false, request, true, XMLLanguage.INSTANCE, null)
    val configuration = MLCompletionPipelineConfigurator.configure(parameters)
    println("XML steps: ${configuration.additionalTransformers.map { it.javaClass.simpleName }}, filters ${configuration.additionalSoftFilters}")
    for (suggestion in listOf("b</item", "b</", "c</item>", "d<")) {
      val transformed = configuration.additionalTransformers.fold(RawMLCompletionProposal(suggestion, 0.9)) { p, t -> t.transformRaw(p) }
      println("  '$suggestion' -> '${transformed.suggestion}'")
    }
    val other = parameters.copy(accurateLanguage = PlainTextLanguage.INSTANCE)
    println("  steps for a plain-text file: ${MLCompletionPipelineConfigurator.configure(other).additionalTransformers.size}")
  }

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
    val window = ToolWindowManager.getInstance(project).registerToolWindowFromExtension(project, "ML Completion Diagnostics")
    println("diagnostics tool window tabs: ${window.contentManager.contents.map { it.displayName }}")
    if (GraphicsEnvironment.isHeadless()) return@runBlocking println("  (headless: the window is not shown)")
    val frame = JFrame("ML Completion Diagnostics").apply { contentPane.add(window.component); setSize(800, 400); isVisible = true }
    val editor = EditorImpl(DocumentImpl("val x = 1\nval y = \n"), project)
    val cache = MLInlineCompletionCache()
    cache.addRaw(LightweightCacheKey.of(editor, 18), RawMLCompletionProposal("x + 1", 0.8))
    cache.addRaw(LightweightCacheKey.of(editor, 18), RawMLCompletionProposal("2", 0.5))
    delay(2500)
    println("  proposals shown in the caches tab: ${texts(window.component)}")
    frame.dispose()
  }

  private fun texts(c: java.awt.Component): List<String> =
    (if (c is javax.swing.JTextArea) listOf(c.text) else emptyList()) + ((c as? java.awt.Container)?.components?.flatMap(::texts) ?: emptyList())

  /** The user dump: asked for, collected for a while, written to a temporary file. */
  private fun dumpDiagnostics(project: Project) = runBlocking {
    val action = ActionManager.getInstance().getAction("MLCompletion.DumpDiagnostics")!!
    val event = AnActionEvent.createFromAnAction(action, null, "Main", DataContext { if (it == CommonDataKeys.PROJECT.name) project else null })
    val shown = mutableListOf<String>()
    TestDialogManager.setTestDialog { message -> shown += message; if (shown.size == 1) Messages.NO else Messages.OK }
    action.actionPerformed(event)
    println("user dump declined: dialogs ${shown.size}")
    action.actionPerformed(event)
    println("user dump accepted: ${shown.last()}")
    val started = System.currentTimeMillis()
    while (shown.size < 3 && System.currentTimeMillis() - started < 20_000) delay(100)
    println("  after ${(System.currentTimeMillis() - started) / 1000} s: ${shown.last()}")
    println("  lines collected: ${java.io.File(shown.last().substringAfter("saved to ")).readLines().size} (no completion ran meanwhile)")
    TestDialogManager.setTestDialog(null)
  }

  // second half: cloud completion, the bridge API, the AI-plugin installer
  private fun cloud() {
  }

  @JvmStatic
  fun main(args: Array<String>) {
    core()
    cloud()
    ApplicationManager.getApplication().dispose()
  }
}
