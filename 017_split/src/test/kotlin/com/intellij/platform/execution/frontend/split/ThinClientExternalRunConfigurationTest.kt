/*
 * Tests the frontend's external-system run configuration against backend models built in memory.
 * getState takes one of two paths. If the environment carries a process model with the
 * environment's own execution id, the state holds the model's task names, the project path, and
 * the backend task id and process model. Otherwise the state's execute sends the executor id over
 * the model's run signal, but only if the model allows running; with no model there is no state.
 * The tests also cover which targets a model admits and when the build console is wrapped for
 * forwarded ports.
 */
package com.intellij.platform.execution.frontend.split

import com.intellij.build.BuildView
import com.intellij.execution.DefaultExecutionTarget
import com.intellij.execution.ExecutionTarget
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.platform.execution.frontend.split.configurations.ThinClientExternalRunConfiguration
import com.intellij.platform.execution.frontend.split.configurations.ThinClientRunConfiguration
import com.jetbrains.codeWithMe.model.BackendRunProcessModel
import com.jetbrains.codeWithMe.model.CodeWithMeRunConfigurationModel
import com.jetbrains.codeWithMe.model.ExternalSystemInfoModel
import com.jetbrains.codeWithMe.model.ExternalSystemTaskIdModel
import com.jetbrains.codeWithMe.model.PortForwardingModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.thinclient.portForwarding.ThinClientPortForwardingConsoleWrapper
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class ThinClientExternalRunConfigurationTest {
  @TempDir
  lateinit var dir: Path
  /**
   * Opened lazily, so JUnit has injected the temp directory before the project is created there.
   */
  private val project: Project by lazy { ProjectManager.getInstance().loadAndOpenProject(dir.toString())!! }
  private val executor = Executor("Debug")
  private val runner = object : ProgramRunner<Any> { override val runnerId = "test" }

  @AfterEach
  fun tearDown() {
    // This property is global to the JVM and one test sets it, so it is cleared after each test.
    System.clearProperty("thinclient.port.forwarding.enabled")
  }

  /**
   * Every configuration uses GRADLE and the same factory and name; only the backend model varies,
   * and null means the configuration has no model.
   */
  private fun configuration(model: CodeWithMeRunConfigurationModel?) =
    ThinClientExternalRunConfiguration(LifetimeDefinition(), ProjectSystemId("GRADLE"), project, ConfigurationFactory("gradle", null), "build", null, model)

  /**
   * A process model for the given execution that names the tasks clean then build under task id
   * task-7, with port forwarding data when given.
   */
  private fun processModel(executionId: Long, forwarding: PortForwardingModel? = null) =
    BackendRunProcessModel(executionId, ExternalSystemInfoModel(listOf("clean", "build"), ExternalSystemTaskIdModel("task-7")), forwarding)

  @Test
  fun processModelOfTheSameExecutionGivesAnExternalSystemStateWithItsTasks() {
    val configuration = configuration(CodeWithMeRunConfigurationModel(canRun = true, canRunDefaultTarget = true))
    val env = ExecutionEnvironment(executor, project)
    val processModel = processModel(env.executionId)
    env.putUserData(ThinClientRunConfiguration.runProcessModelKey, processModel)
    val state = configuration.getState(executor, env) as com.intellij.openapi.externalSystem.service.execution.ExternalSystemRunnableState
    assertEquals(listOf("clean", "build"), state.settings.taskNames)
    // The task names land in the state's settings only; the configuration's own settings stay
    // empty.
    assertEquals(emptyList<String>(), configuration.settings.taskNames)
    // The external project path is the opened project's directory.
    assertEquals(dir.toAbsolutePath().toString(), state.settings.externalProjectPath)
    assertEquals("task-7", state.getUserData(ThinClientExternalSystemHost.MODEL_ID_KEY))
    assertSame(processModel, state.getUserData(ThinClientExternalSystemHost.PROCESS_MODEL))
  }

  @Test
  fun withoutAMatchingProcessModelTheRunGoesToTheBackendWhenTheModelAllows() {
    val model = CodeWithMeRunConfigurationModel(canRun = true, canRunDefaultTarget = true)
    val sent = mutableListOf<String>()
    model.run.advise(Lifetime.Eternal) { sent.add(it) }
    val env = ExecutionEnvironment(executor, project)
    // The id is one more than the environment's own, so this process model belongs to another run
    // and does not count as a match.
    env.putUserData(ThinClientRunConfiguration.runProcessModelKey, processModel(env.executionId + 1))
    // execute returns no result. Its only effect is the executor's id, Debug, going out on the
    // model's run signal.
    assertNull(configuration(model).getState(executor, env)!!.execute(executor, runner))
    assertEquals(listOf("Debug"), sent)

    val refusing = CodeWithMeRunConfigurationModel(canRun = false, canRunDefaultTarget = true)
    refusing.run.advise(Lifetime.Eternal) { sent.add(it) }
    // The model with canRun false sends nothing, so the list still holds only the first Debug.
    assertNull(configuration(refusing).getState(executor, env)!!.execute(executor, runner))
    assertEquals(listOf("Debug"), sent)

    // Without a model getState gives null, even though the environment is valid.
    assertNull(configuration(null).getState(executor, ExecutionEnvironment(executor, project)))
  }

  @Test
  fun defaultTargetIsRefusedOnlyWhenTheModelSaysSo() {
    val other = object : ExecutionTarget() { override val id = "docker" }
    val refusing = configuration(CodeWithMeRunConfigurationModel(canRun = true, canRunDefaultTarget = false))
    // The default target is refused only when the model sets canRunDefaultTarget to false; another
    // target such as docker is still accepted.
    assertFalse(refusing.canRunOn(DefaultExecutionTarget.INSTANCE))
    assertTrue(refusing.canRunOn(other))
    assertTrue(configuration(CodeWithMeRunConfigurationModel(canRun = true, canRunDefaultTarget = true)).canRunOn(DefaultExecutionTarget.INSTANCE))
    // A configuration without a model accepts the default target.
    assertTrue(configuration(null).canRunOn(DefaultExecutionTarget.INSTANCE))
  }

  @Test
  fun buildConsoleIsWrappedForForwardedPortsWhenForwardingIsOnAndTheModelHasData() {
    val console = object : ConsoleView { override fun print(text: String) {} }
    val configuration = configuration(CodeWithMeRunConfigurationModel(canRun = true, canRunDefaultTarget = true))
    fun buildView(forwarding: PortForwardingModel?): BuildView {
      val env = ExecutionEnvironment(executor, project)
      env.putUserData(ThinClientRunConfiguration.runProcessModelKey, processModel(env.executionId, forwarding))
      val state = configuration.getState(executor, env) as com.intellij.openapi.externalSystem.service.execution.ExternalSystemRunnableState
      return state.createBuildView(null, console)
    }
    val forwarding = PortForwardingModel(mapOf(8080 to 18080))
    // Forwarding is still off, so the console comes back unwrapped even though the model has a
    // port mapping (8080 to 18080).
    assertSame(console, buildView(forwarding).console)
    System.setProperty("thinclient.port.forwarding.enabled", "true")
    // Forwarding is on but the model has no port data, so the console is still unwrapped.
    assertSame(console, buildView(null).console)
    // With both conditions met, the console is wrapped and the wrapper keeps the original console.
    assertSame(console, (buildView(forwarding).console as ThinClientPortForwardingConsoleWrapper).console)
  }
}
