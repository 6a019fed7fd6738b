/*
 * Tests frontend pieces that turn backend models into IDE objects: settings editors built from
 * editor models, per-execution queues of test events, the timestamp model for rerunning a selected
 * test, and the run dashboard wrapper's view. A label control with a view binder registered for
 * each test provides the backend UI throughout. Every built view can therefore be checked as a
 * JLabel holding the model's text.
 */
package com.intellij.platform.execution.frontend.split

import com.intellij.execution.dashboard.RunDashboardManager
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.testframework.AbstractTestProxy
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.platform.execution.dashboard.RunDashboardComponentWrapper
import com.intellij.platform.execution.frontend.split.configurations.ThinClientTestRunContentHost
import com.intellij.platform.execution.frontend.split.configurations.toSettingsEditor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.SettingsEditorGroup
import com.intellij.ui.content.Content
import com.jetbrains.codeWithMe.model.SettingsEditorGroupEntry
import com.jetbrains.codeWithMe.model.SettingsEditorGroupModel
import com.jetbrains.codeWithMe.model.SettingsEditorModelBase
import com.jetbrains.codeWithMe.model.SimpleSettingsEditorModel
import com.jetbrains.codeWithMe.model.TestSelectionModel
import com.jetbrains.codeWithMe.model.TestsModel
import com.jetbrains.codeWithMe.model.TestsRunContentModel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeRunDashboardComponentWrapper
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.JComponent
import javax.swing.JLabel

class ThinClientFrontendTest {
  @TempDir
  lateinit var dir: Path
  private val project: Project by lazy { ProjectManager.getInstance().loadAndOpenProject(dir.toString())!! }
  /**
   * Owns the binder registration and is disposed after each test, which removes the binder again.
   */
  private val disposable = Disposer.newDisposable()

  /**
   * A minimal control that carries only text, so a view built from it can be checked by that text.
   */
  class Label(val text: String) : BeControl()

  class LabelBinder : ViewBinder<Label> {
    override fun bind(viewModel: Label, lifetime: Lifetime): JComponent = JLabel(viewModel.text)
  }

  init {
    // Registered in the constructor, which JUnit runs for each test. Each test therefore gets the
    // binder, and its teardown removes it.
    ExtensionPointName<ViewBinder<*>>("com.jetbrains.rd.ui.viewBinder").point.registerExtension(LabelBinder(), disposable)
  }

  @AfterEach
  fun tearDown() = Disposer.dispose(disposable)

  @Test
  fun settingsEditorsFollowTheModelKind() {
    val simple = SimpleSettingsEditorModel(Label("main class"))
    // A simple model's editor component is the view bound to its control.
    assertEquals("main class", (simple.toSettingsEditor<Any>(LifetimeDefinition(), project).component as JLabel).text)
    val group = SettingsEditorGroupModel(listOf(SettingsEditorGroupEntry("Configuration", simple), SettingsEditorGroupEntry("Logs", SimpleSettingsEditorModel(Label("log files")))))
    val editor = group.toSettingsEditor<Any>(LifetimeDefinition(), project) as SettingsEditorGroup<Any>
    // A group keeps its entries' names in their given order and builds each entry's editor from
    // that entry's model.
    assertEquals(listOf("Configuration", "Logs"), editor.editors.map { it.first })
    assertEquals("log files", (editor.editors[1].second.component as JLabel).text)
    // A model of any other kind is rejected with IllegalArgumentException.
    assertThrows<IllegalArgumentException> { object : SettingsEditorModelBase() {}.toSettingsEditor<Any>(LifetimeDefinition(), project) }
  }

  @Test
  fun testEventsAreQueuedByExecutionIdUntilForgotten() {
    val model = TestsRunContentModel()
    // The model is announced for a local project session; after that the host is expected to
    // receive its test events.
    SolutionExtListener.modelCreated(LifetimeDefinition(), ClientProjectSession(project, ClientKind.LOCAL, "local"), model)
    val host = ThinClientTestRunContentHost.getInstance(project)
    // Taken before any event fires. Once the host's queue for execution 5 yields the started
    // event, this reader is empty too, so both refer to one queue.
    val reader = host.getEventsQueue(5)
    val started = TestsModel(5, "started")
    model.testEvent.fire(started)
    // Events of execution 6 are kept in a separate queue from those of execution 5.
    model.testEvent.fire(TestsModel(6, "other run"))
    assertSame(started, host.getEventsQueue(5).poll())
    assertNull(reader.poll())
    assertEquals("other run", host.getEventsQueue(6).poll()!!.text)
    model.testEvent.fire(TestsModel(5, "finished"))
    // The finished event queued before forget is dropped with its queue. Asking again gives an
    // empty queue.
    host.forget(5)
    assertNull(host.getEventsQueue(5).poll())
  }

  @Test
  fun timestampModelNeedsTheExecutionTheTestAndADecodableUrl() {
    val provider = ActionTimestampModelProvider.EP_NAME.extensionList.single()
    // A data context that serves only the run descriptor, present only when an execution id is
    // given, and the selected test proxy.
    fun context(executionId: Long?, proxy: AbstractTestProxy?) = DataContext { id ->
      when (id) {
        LangDataKeys.RUN_CONTENT_DESCRIPTOR.name -> executionId?.let { RunContentDescriptor(it, null) }
        AbstractTestProxy.DATA_KEY.name -> proxy
        else -> null
      }
    }
    val test = SMTestProxy("adds", false, "java:test://MathTest/adds%20one")
    // Execution 3 and the test's URL make the selection. The URL's percent escape is decoded, so
    // %20 becomes a space.
    assertEquals(TestSelectionModel(3, "java:test://MathTest/adds one"), provider.createTimestampModel("RerunTests", context(3, test)))
    // No model results when the execution is missing, when no test is selected, when the proxy is
    // a suite without a URL, or when the URL holds the invalid escape %zz.
    assertNull(provider.createTimestampModel("RerunTests", context(null, test)))
    assertNull(provider.createTimestampModel("RerunTests", context(3, null)))
    assertNull(provider.createTimestampModel("RerunTests", context(3, SMTestProxy("suite", true, null))))
    assertNull(provider.createTimestampModel("RerunTests", context(3, SMTestProxy("bad", false, "java:test://x/%zz"))))
  }

  @Test
  fun dashboardWrapperSelectsTheContentOfItsIdElseShowsItsModel() {
    // Two contents have descriptors whose handlers are tagged with a content id; a third has no
    // descriptor at all. The lookup must skip contents it cannot match.
    val manager = RunDashboardManager.getInstance(project).dashboardContentManager
    val contents = listOf("web", "worker").map { id ->
      Content(JLabel(id), id).also { content ->
        val handler = ProcessHandler().apply { putUserData(RunDashboardComponentWrapper.CONTENT_ID_KEY, id) }
        content.putUserData(RunContentDescriptor.DESCRIPTOR_KEY, RunContentDescriptor(1, handler))
        manager.addContent(content)
      }
    }
    manager.addContent(Content(JLabel("no descriptor"), "plain"))
    val basePath = project.basePath!!
    // A known id yields the dashboard's own component and selects that content, here the second
    // one, worker.
    assertSame(manager.component, BeRunDashboardComponentWrapper("worker", basePath, Label("fallback")).getView(LifetimeDefinition()))
    assertSame(contents[1], manager.selectedContent)
    // An id that matches no content, or no id at all, falls back to the view of the wrapper's own
    // model.
    assertEquals("fallback", (BeRunDashboardComponentWrapper("gone", basePath, Label("fallback")).getView(LifetimeDefinition()) as JLabel).text)
    assertEquals("no id", (BeRunDashboardComponentWrapper(null, basePath, Label("no id")).getView(LifetimeDefinition()) as JLabel).text)
  }
}
