/*
 * Opens a project in a temp directory holding two scripts. It then makes three Node.js run
 * configurations through the run manager and runs each with the default executor, printing the
 * console output and hyperlinks, or the notification shown when no run tab appears. After that it
 * writes a placeholder loader file where the code locator looks, prints the loader options for
 * several interpreter versions, deletes the file to show the failure message, and prints the
 * TypeScript loader combo model.
 */
package examples

import com.intellij.execution.ExecutionException
import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunManager
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.RunContentManager
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.notification.Notification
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

// Part 024_nodejs: Node.js run configurations of the registered type run by the host, and the TypeScript loader options.
object Part024 {
  /** Node.js run configurations made through the run manager from the registered type and run by the default executor, as a user runs them. */
  private fun run(project: Project, dir: Path) {
    // single throws unless exactly one registered type has this id.
    val type = ConfigurationType.CONFIGURATION_TYPE_EP.extensionList.single { it.id == "NodeJSConfigurationType" }
    val runManager = RunManager.getInstance(project)
    // what the user fills in the configuration's editor: script, options, parameters, environment, interpreter
    val edits = listOf<Pair<String, NodeJsRunConfiguration.() -> Unit>>(
      "main.js" to {
        nodeOptions = "--no-warnings"
        // The quotes keep two words together, so when split as a command line this yields the two
        // arguments one and two words, which main.js prints as JSON.
        applicationParameters = "one \"two words\""
        // The true flag also passes the parent environment on to the process, along with GREETING.
        envData = EnvironmentVariablesData.create(mapOf("GREETING" to "hello"), true)
      },
      "fail.js" to {},
      "main.js" to { interpreterRef = NodeJsInterpreterRef.create(dir.resolve("no-such-node").toString()) })
    for ((script, edit) in edits) {
      // single throws unless the type has exactly one factory.
      val settings = runManager.createConfiguration(script, type.configurationFactories.single())
      (settings.configuration as NodeJsRunConfiguration).apply {
        mainScriptFilePath = script
        workingDirectory = dir.toString()
        edit()
      }
      // Counting the tabs before the run lets the new one be found by dropping the old ones.
      val shown = RunContentManager.getInstance(project).allDescriptors.size
      ProgramRunnerUtil.executeConfiguration(settings, DefaultRunExecutor.getRunExecutorInstance())
      // null when no new tab appeared, or when more than one did.
      val descriptor = RunContentManager.getInstance(project).allDescriptors.drop(shown).singleOrNull()
      if (descriptor == null) {
        // The most recent notification shown is printed as the reason, and the loop moves on to
        // the next configuration.
        println("run '${settings.name}' refused: ${Notification.shown.last().let { "${it.title}: ${it.content}" }}")
        continue
      }
      // Waits up to 30 seconds for the process to end before the console text is read; the
      // returned flag is ignored.
      descriptor.processHandler!!.waitFor(30_000)
      val console = descriptor.executionConsole as ConsoleViewImpl
      println("run '${settings.name}' (${(settings.configuration as NodeJsRunConfiguration).applicationParameters.orEmpty()}):\n  ${console.text.trim().lines().joinToString("\n  ")}")
      println("  links: ${console.hyperlinks.map { it.hyperlinkInfo }}")
    }
  }

  private fun loaderOptions(dir: Path) {
    // The loader file is placed under the plugins path at the relative path the locator is asked
    // for below; main sets that property when it is absent.
    val loader = Path.of(System.getProperty("idea.plugins.path"), "NodeJS/resources/js/ts-file-loader/node_modules/tsx/dist/loader.cjs")
    Files.createDirectories(loader.parent)
    Files.writeString(loader, "// the tsx loader\n")
    println("loader file: ${NodeJsCodeLocator.getFileRelativeToJsDir("ts-file-loader/node_modules/tsx/dist/loader.cjs")}")
    // The list mixes versions from several major lines with null, which stands for an interpreter
    // whose version is unknown.
    for (version in listOf("20.6.0", "18.19.0", "18.18.2", "19.9.0", null)) {
      // an interpreter of that version, as the interpreter settings would give it
      val interpreter = object : NodeJsLocalInterpreter("node") {
        // Each interpreter reports the loop's fixed version as its cached version instead of
        // running a binary.
        override fun getCachedVersion(): SemVer? = SemVer.parseFromText(version)
      }
      println("node $version: ${TypeScriptFileLoader.getLoaderOptions(interpreter)}")
    }
    // With the loader deleted, the call below finds no bundled file. Only an ExecutionException is
    // caught and its message printed; any other exception propagates.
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
    // Set only when absent, so that loaderOptions has a writable plugins folder.
    if (System.getProperty("idea.plugins.path") == null) System.setProperty("idea.plugins.path", Files.createTempDirectory("part024-plugins").toString())
    val dir = Files.createTempDirectory("part024")
    Files.writeString(dir.resolve("main.js"), "console.log(process.env.GREETING + ' from ' + require('path').basename(__filename));\nconsole.log('arguments: ' + JSON.stringify(process.argv.slice(2)));\n")
    Files.writeString(dir.resolve("fail.js"), "function f() { throw new Error('boom'); }\nf();\n")
    // The project opens in the directory that holds the scripts, which is also each
    // configuration's working directory.
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    println("interpreter: ${NodeJsInterpreterManager.getInstance(project).interpreter?.presentableName}")
    run(project, dir)
    loaderOptions(dir)
    ProjectManager.getInstance().closeAndDispose(project)
    // The application is disposed only after the project has been closed and disposed.
    ApplicationManager.getApplication().dispose()
  }
}
