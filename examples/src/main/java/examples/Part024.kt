package examples

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionException
import com.intellij.execution.Executor
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.util.text.SemVer
import com.jetbrains.nodejs.run.NodeJsRunConfiguration
import com.jetbrains.nodejs.run.NodeJsRunTypeScriptLoaderModel
import com.jetbrains.nodejs.run.TypeScriptFileLoader
import com.jetbrains.nodejs.util.NodeJsCodeLocator
import java.nio.file.Files
import java.nio.file.Path

// Part 024_nodejs: the Node.js run state and the TypeScript loader options, started as the host starts them.
object Part024 {
  /** A Node.js run configuration run as the host runs it: its state started, the console's text printed. */
  private fun run(project: Project, dir: Path) {
    val executor = Executor("Run")
    val runner = object : ProgramRunner<Any> { override val runnerId = "example" }
    for ((script, parameters) in listOf("main.js" to "one \"two words\"", "fail.js" to "")) {
      val configuration = NodeJsRunConfiguration(project, script).apply {
        nodeOptions = "--no-warnings"
        mainScriptFilePath = script
        applicationParameters = parameters
        workingDirectory = dir.toString()
        envData = EnvironmentVariablesData.create(mapOf("GREETING" to "hello"), true)
      }
      val result = configuration.getState(executor, ExecutionEnvironment(executor, project)).execute(executor, runner) as DefaultExecutionResult
      result.processHandler!!.waitFor(30_000)
      val console = result.executionConsole as ConsoleViewImpl
      println("node $script $parameters:\n  ${console.text.trim().lines().joinToString("\n  ")}")
      println("  links: ${console.hyperlinks.map { it.hyperlinkInfo }}")
    }
  }

  private fun loaderOptions(dir: Path) {
    val loader = Path.of(System.getProperty("idea.plugins.path"), "NodeJS/resources/js/ts-file-loader/node_modules/tsx/dist/loader.cjs")
    Files.createDirectories(loader.parent)
    Files.writeString(loader, "// the tsx loader\n")
    println("loader file: ${NodeJsCodeLocator.getFileRelativeToJsDir("ts-file-loader/node_modules/tsx/dist/loader.cjs")}")
    for (version in listOf("20.6.0", "18.19.0", "18.18.2", "19.9.0", null)) {
      // an interpreter of that version, as the interpreter settings would give it
      val interpreter = object : NodeJsLocalInterpreter("node") {
        override fun getCachedVersion(): SemVer? = SemVer.parseFromText(version)
      }
      println("node $version: ${TypeScriptFileLoader.getLoaderOptions(interpreter)}")
    }
    Files.delete(loader)
    try {
      TypeScriptFileLoader.getLoaderOptions(null)
    }
    catch (e: ExecutionException) {
      println("without the bundled loader: ${e.message}")
    }
    val model = NodeJsRunTypeScriptLoaderModel()
    println("TypeScript loader combo: ${model.items}, selected ${model.selected}")
  }

  @JvmStatic
  fun main(args: Array<String>) {
    if (System.getProperty("idea.plugins.path") == null) System.setProperty("idea.plugins.path", Files.createTempDirectory("part024-plugins").toString())
    val dir = Files.createTempDirectory("part024")
    Files.writeString(dir.resolve("main.js"), "console.log(process.env.GREETING + ' from ' + require('path').basename(__filename));\nconsole.log('arguments: ' + JSON.stringify(process.argv.slice(2)));\n")
    Files.writeString(dir.resolve("fail.js"), "function f() { throw new Error('boom'); }\nf();\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    println("interpreter: ${NodeJsInterpreterManager.getInstance(project).interpreter?.presentableName}")
    run(project, dir)
    loaderOptions(dir)
    ProjectManager.getInstance().closeAndDispose(project)
    ApplicationManager.getApplication().dispose()
  }
}
