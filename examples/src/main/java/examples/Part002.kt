package examples

import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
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
    val dir = Files.createTempDirectory("part002")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    tasks()
    xmlPipelineSteps(project)
    nightly()
    diagnosticsWindow(project)
    dumpDiagnostics(project)
    ProjectManager.getInstance().closeAndDispose(project)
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
    val other = parameters.copy(accurateLanguage = com.intellij.openapi.fileTypes.PlainTextLanguage.INSTANCE)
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
    println("  caches shown: ${frame.contentPane.components.size} panel, ${countLabels(window.component)} texts")
    frame.dispose()
  }

  private fun countLabels(c: java.awt.Component): Int =
    (if (c is javax.swing.text.JTextComponent) 1 else 0) + ((c as? java.awt.Container)?.components?.sumOf(::countLabels) ?: 0)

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
