/*
 * Runs a Node.js configuration end to end: finds the registered type among the configuration-type
 * extensions, creates a configuration through its one factory, runs it with the default executor
 * and reads the console. It needs a running IDE application and a node executable that the
 * "project" interpreter reference resolves to.
 */
package com.jetbrains.nodejs.run

import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunManager
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.RunContentManager
import com.intellij.openapi.project.ProjectManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class NodeJsRunProfileStateTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `a Node configuration of the registered type, run by the default executor, runs the script with options, parameters, working directory and environment`() {
    // The script prints the GREETING variable and whether its working directory is its own folder,
    // then its arguments after the script path and node's own options.
    Files.writeString(dir.resolve("main.js"), "console.log(process.env.GREETING, process.cwd() === __dirname)\nconsole.log(JSON.stringify(process.argv.slice(2)), process.execArgv.join(' '))\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    try {
      val type = ConfigurationType.CONFIGURATION_TYPE_EP.extensionList.single { it is NodeJsRunConfigurationType }
      val settings = RunManager.getInstance(project).createConfiguration("main", type.configurationFactories.single())
      (settings.configuration as NodeJsRunConfiguration).apply {
        nodeOptions = "--no-warnings"
        mainScriptFilePath = "main.js"
        // The quoted part must stay one argument, so the script should see ["a","b c"].
        applicationParameters = "a \"b c\""
        workingDirectory = dir.toString()
        envData = EnvironmentVariablesData.create(mapOf("GREETING" to "hi"), true)
      }
      ProgramRunnerUtil.executeConfiguration(settings, DefaultRunExecutor.getRunExecutorInstance())
      val descriptor = RunContentManager.getInstance(project).allDescriptors.single()
      // Waits up to 30 s for node to exit before the console is read.
      descriptor.processHandler!!.waitFor(30_000)
      val text = (descriptor.executionConsole as ConsoleViewImpl).text
      // Only the first two lines are compared, because the console may print more after the
      // script's output.
      assertEquals(listOf("hi true", "[\"a\",\"b c\"] --no-warnings"), text.lines().take(2))
    }
    finally {
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }
}
