/*
 * Drives the frontend side of split run support through five stages on one opened project:
 * external-system run configurations built from a backend run-configuration model, settings
 * editors built from editor models, test events routed by execution id, a test-selection timestamp
 * model, and run dashboard views. One lifetime is handed to every configuration, editor, listener
 * and view, and it is terminated before the project is closed. The Label binder is registered
 * before any stage runs, and the stages cast the components they get from Label models to JLabel.
 */
package examples

import com.intellij.execution.DefaultExecutionTarget
import com.intellij.execution.ExecutionTarget
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.dashboard.RunDashboardManager
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.testframework.AbstractTestProxy
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemRunnableState
import com.intellij.openapi.options.SettingsEditorGroup
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.platform.execution.dashboard.RunDashboardComponentWrapper
import com.intellij.platform.execution.frontend.split.ThinClientExternalSystemHost
import com.intellij.platform.execution.frontend.split.configurations.ThinClientExternalRunConfiguration
import com.intellij.platform.execution.frontend.split.configurations.ThinClientRunConfiguration
import com.intellij.platform.execution.frontend.split.configurations.ThinClientTestRunContentHost
import com.intellij.platform.execution.frontend.split.configurations.toSettingsEditor
import com.intellij.ui.content.Content
import com.jetbrains.codeWithMe.model.*
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeRunDashboardComponentWrapper
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider
import java.nio.file.Files
import javax.swing.JComponent
import javax.swing.JLabel

/** 017_split: run configurations, settings editors, test events and dashboard views that the backend describes over the protocol. */
object Part017 {
  /** A label the backend describes, and the frontend's binder that shows it. */
  class Label(val text: String) : BeControl()
  /**
   * Turns each Label model into a JLabel carrying its text, and ignores the lifetime it is given.
   */
  class LabelBinder : ViewBinder<Label> {
    override fun bind(viewModel: Label, lifetime: Lifetime): JComponent = JLabel(viewModel.text)
  }

  @JvmStatic
  fun main(args: Array<String>) {
    // Opens a project on a fresh temporary folder; the !! fails at once if loading returns null.
    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("part017").toString())!!
    val lifetime = LifetimeDefinition()
    // The binder's registration is tied to a fresh disposable that nothing here disposes, so it
    // stays registered for the whole run.
    ExtensionPointName<ViewBinder<*>>("com.jetbrains.rd.ui.viewBinder").point.registerExtension(LabelBinder(), Disposer.newDisposable())
    val executor = Executor("Run")
    // A runner used only as an argument to execute; it carries nothing but its id.
    val runner = object : ProgramRunner<Any> { override val runnerId = "example" }

    println("== run configurations")
    // The flags differ: canRun is true and canRunDefaultTarget is false, and the canRunOn checks
    // below compare the default target with a docker one under them.
    val model = CodeWithMeRunConfigurationModel(canRun = true, canRunDefaultTarget = false)
    // Prints each executor the backend is asked to run with; the subscription lasts until the
    // lifetime is terminated.
    model.run.advise(lifetime) { println("  backend asked to run with executor $it") }
    val configuration = ThinClientExternalRunConfiguration(lifetime, ProjectSystemId("GRADLE"), project, ConfigurationFactory("gradle", null), "build", null, model)
    println("  runs on the default target: ${configuration.canRunOn(DefaultExecutionTarget.INSTANCE)}, on a docker target: ${configuration.canRunOn(object : ExecutionTarget() { override val id = "docker" })}")
    val env = ExecutionEnvironment(executor, project)
    // The backend's process model is put on the environment under runProcessModelKey before
    // getState reads it: tasks clean and test, task id task-1, and port 8080 forwarded to 18080.
    env.putUserData(ThinClientRunConfiguration.runProcessModelKey,
                    BackendRunProcessModel(env.executionId, ExternalSystemInfoModel(listOf("clean", "test"), ExternalSystemTaskIdModel("task-1")), PortForwardingModel(mapOf(8080 to 18080))))
    // getState builds an external-system state from that model; the print reads back its task
    // names and the task id it keeps under MODEL_ID_KEY.
    val state = configuration.getState(executor, env) as ExternalSystemRunnableState
    println("  with the backend's process model: ${state.javaClass.simpleName}, tasks ${state.settings.taskNames}, task id ${state.getUserData(ThinClientExternalSystemHost.MODEL_ID_KEY)}")
    val console = object : ConsoleView { override fun print(text: String) = println("  console: $text") }
    // The property is set before the build view is created, because the console is made there.
    System.setProperty("thinclient.port.forwarding.enabled", "true")
    val view = state.createBuildView(null, console)
    // The build view's console is printed by class name, then given a text that names local port
    // 8080, the port the process model forwards.
    println("  build console: ${view.console!!.javaClass.simpleName}")
    (view.console as ConsoleView).print("server at http://localhost:8080/")
    val other = ExecutionEnvironment(executor, project)
    // A second environment with no process model under the key; whatever execute returns is
    // printed.
    println("  without a process model, execute gives: ${configuration.getState(executor, other)!!.execute(executor, runner)}")
    // Built with canRun false and canRunDefaultTarget true, so execute is tried against a model
    // that refuses to run.
    val refused = ThinClientExternalRunConfiguration(lifetime, ProjectSystemId("GRADLE"), project, ConfigurationFactory("gradle", null), "deploy", null, CodeWithMeRunConfigurationModel(false, true))
    println("  a model that can't run, execute gives: ${refused.getState(executor, other)!!.execute(executor, runner)}")
    // With a null model, getState's result is printed as it is, without the !! used above.
    println("  no model at all, state: ${ThinClientExternalRunConfiguration(lifetime, ProjectSystemId("GRADLE"), project, ConfigurationFactory("gradle", null), "x", null, null).getState(executor, other)}")

    println("== settings editors")
    // A simple editor model wraps one Label; its editor's component is read back as a JLabel.
    val simple = SimpleSettingsEditorModel(Label("Tasks: clean test"))
    println("  simple: ${(simple.toSettingsEditor<Any>(lifetime, project).component as JLabel).text}")
    // The editor built from a group model is a SettingsEditorGroup; the first of each pair in its
    // editors is printed, Configuration then Logs.
    val group = SettingsEditorGroupModel(listOf(SettingsEditorGroupEntry("Configuration", simple), SettingsEditorGroupEntry("Logs", SimpleSettingsEditorModel(Label("Show build.log")))))
    println("  group: ${(group.toSettingsEditor<Any>(lifetime, project) as SettingsEditorGroup<Any>).editors.map { it.first }}")
    // An anonymous model of neither kind above; the catch handles only IllegalArgumentException,
    // so any other exception ends main.
    try {
      object : SettingsEditorModelBase() {}.toSettingsEditor<Any>(lifetime, project)
    } catch (e: IllegalArgumentException) {
      println("  a model kind this side doesn't know: ${e.message}")
    }

    println("== test events")
    val tests = TestsRunContentModel()
    // The test model is announced to the solution listener for a local client session before any
    // event is fired on it.
    SolutionExtListener.modelCreated(lifetime, ClientProjectSession(project, ClientKind.LOCAL, "local"), tests)
    // Two events for execution 5 and one for execution 6, fired in this order.
    listOf(TestsModel(5, "suite started"), TestsModel(6, "other run"), TestsModel(5, "test passed")).forEach(tests.testEvent::fire)
    val host = ThinClientTestRunContentHost.getInstance(project)
    // Execution 5's queue is drained with poll until it returns null, while execution 6's queue is
    // polled once.
    println("  execution 5: ${generateSequence { host.getEventsQueue(5).poll() }.toList()}; execution 6: ${host.getEventsQueue(6).poll()}")
    host.forget(6)
    println("  execution 6 after forget: ${host.getEventsQueue(6).poll()}")

    println("== test selection timestamp")
    // A data context that answers only the run content descriptor (execution 5, no handler) and
    // the test proxy; every other id gets null.
    fun context(proxy: SMTestProxy) = DataContext { id ->
      when (id) {
        LangDataKeys.RUN_CONTENT_DESCRIPTOR.name -> RunContentDescriptor(5, null)
        AbstractTestProxy.DATA_KEY.name -> proxy
        else -> null
      }
    }
    // Two proxies: one with a well-formed location, and one whose location ends in a malformed
    // percent escape.
    for (proxy in listOf(SMTestProxy("adds one", false, "java:test://MathTest/adds%20one"), SMTestProxy("broken", false, "java:test://MathTest/%zz"))) {
      // createModels is asked for the RerunFailedTests action in each proxy's context, and its
      // result is printed.
      println("  ${proxy.name}: ${ActionTimestampModelProvider.createModels("RerunFailedTests", context(proxy))}")
    }

    println("== run dashboard")
    val contents = RunDashboardManager.getInstance(project).dashboardContentManager
    for (id in listOf("web", "worker")) {
      // Each content carries a descriptor whose process handler holds that content's id under
      // CONTENT_ID_KEY.
      val handler = ProcessHandler().apply { putUserData(RunDashboardComponentWrapper.CONTENT_ID_KEY, id) }
      contents.addContent(Content(JLabel("$id output"), id).apply { putUserData(RunContentDescriptor.DESCRIPTOR_KEY, RunContentDescriptor(1, handler)) })
    }
    // worker matches a content added above and gone matches none; the print tells the two outcomes
    // apart, either the content manager's component with its selected content, or a JLabel.
    for (id in listOf("worker", "gone")) {
      val shown = BeRunDashboardComponentWrapper(id, project.basePath!!, Label("no content $id")).getView(lifetime)
      println("  content $id: ${if (shown === contents.component) "dashboard, selected ${contents.selectedContent!!.displayName}" else (shown as JLabel).text}")
    }
    // The lifetime ends before the project closes, which ends the run-model subscription and
    // everything else given this lifetime.
    lifetime.terminate()
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
