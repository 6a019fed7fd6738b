package com.jetbrains.nodejs.run

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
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
  fun `node runs the script with options, parameters, working directory and environment`() {
    Files.writeString(dir.resolve("main.js"), "console.log(process.env.GREETING, process.cwd() === __dirname)\nconsole.log(JSON.stringify(process.argv.slice(2)), process.execArgv.join(' '))\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    try {
      val configuration = NodeJsRunConfiguration(project, "main").apply {
        nodeOptions = "--no-warnings"
        mainScriptFilePath = "main.js"
        applicationParameters = "a \"b c\""
        workingDirectory = dir.toString()
        envData = EnvironmentVariablesData.create(mapOf("GREETING" to "hi"), true)
      }
      val executor = Executor("Run")
      val result = configuration.getState(executor, ExecutionEnvironment(executor, project))
        .execute(executor, object : ProgramRunner<Any> { override val runnerId = "test" }) as DefaultExecutionResult
      result.processHandler!!.waitFor(30_000)
      val text = (result.executionConsole as ConsoleViewImpl).text
      assertEquals(listOf("hi true", "[\"a\",\"b c\"] --no-warnings"), text.lines().take(2))
    }
    finally {
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }
}
