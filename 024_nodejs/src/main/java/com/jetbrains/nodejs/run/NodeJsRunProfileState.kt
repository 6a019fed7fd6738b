/*
 * Starts the Node.js process for a NodeJsRunConfiguration and wraps the result with a console.
 * startProcess resolves the interpreter and builds a NodeTargetRun. configureCommandLine then
 * fills in Node options, the main script, the application parameters, the working directory and
 * the environment. After that the launch session adds its own options, the process is started, and
 * the session is handed the new handler. createExecutionResult later builds the console with
 * stack-trace filters and the session's debug actions. Both methods share the single launchSession
 * created when the state is constructed.
 */
package com.jetbrains.nodejs.run

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.util.ProgramParametersConfigurator
import com.intellij.ide.scratch.ScratchUtil
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.javascript.nodejs.NodeCommandLineUtil
import com.intellij.javascript.nodejs.NodeConsoleAdditionalFilter
import com.intellij.javascript.nodejs.NodeStackTraceFilter
import com.intellij.javascript.nodejs.execution.NodeBaseRunProfileState
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.execution.runConfiguration.NodeRunConfigurationExtensionsManager
import com.intellij.javascript.nodejs.execution.targetRunOptions
import com.intellij.javascript.nodejs.reference.NodePathManager
import com.intellij.lang.javascript.modules.NodeModuleUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.text.nullize
import java.nio.file.Path

/**
 * @see NodeJsRunConfiguration
 */
class NodeJsRunProfileState(private val environment: ExecutionEnvironment,
                            private val configuration: NodeJsRunConfiguration) : NodeBaseRunProfileState {
  /**
   * Created once per state, so the session that adds options in startProcess is the same one whose
   * runDebugActions appear in createExecutionResult.
   */
  private val launchSession = NodeRunConfigurationExtensionsManager.getInstance().createLaunchSession(configuration, environment)

  @Throws(ExecutionException::class)
  override fun startProcess(configurator: CommandLineDebugConfigurator?): ProcessHandler {
    val interpreter = configuration.interpreterRef.resolveNotNull(environment.project)
    // An UnsupportedOperationException from building the target run is rethrown as
    // ExecutionException with the same message, so callers only deal with the declared exception.
    val targetRun = try {
      NodeTargetRun(interpreter, environment.project, configurator, targetRunOptions(null, configuration))
    }
    catch (e: UnsupportedOperationException) {
      throw ExecutionException(e.localizedMessage)
    }
    // The configuration's own command line and options are set before the launch session adds its
    // Node options.
    configureCommandLine(targetRun)
    launchSession.addNodeOptionsTo(targetRun)
    val processHandler = targetRun.startProcess()
    // The session is notified only after the process has actually started.
    launchSession.onProcessCreated(processHandler)

    return processHandler
  }

  private fun configureCommandLine(targetRun: NodeTargetRun) {
    val commandLineBuilder = targetRun.commandLineBuilder
    // Node options are macro-expanded, and a missing value is treated as an empty string.
    targetRun.addNodeOptionsWithExpandedMacros(false, configuration.nodeOptions.orEmpty())

    val mainScriptPath = configuration.findMainScriptPath()
    val workingDirectoryPath = configuration.workingDirectory?.let { Path.of(it) }
    // Virtual file and ProjectFileIndex lookups run inside a read action.
    runReadAction {
      val projectFileIndex = ProjectFileIndex.getInstance(targetRun.project)
      val mainScriptContentRoot = findContentRoot(mainScriptPath, projectFileIndex)
      val workingDirectoryContentRoot = findContentRoot(workingDirectoryPath, projectFileIndex)
      // A mismatch is only logged, and both roots are still mapped below.
      if (mainScriptContentRoot != workingDirectoryContentRoot) {
        LOG.info("Different content roots. main script content root: $mainScriptContentRoot, working directory content root: $workingDirectoryContentRoot")
      }
      // make transfer project files to targeted environment
      if (mainScriptContentRoot != null) {
        targetRun.path(mainScriptContentRoot.path)
      }
      // The working directory's root is mapped only when it exists and differs from the script's
      // root, so a shared root is mapped once.
      if (workingDirectoryContentRoot != null && workingDirectoryContentRoot != mainScriptContentRoot) {
        targetRun.path(workingDirectoryContentRoot.path)
      }
    }
    // The script is added before the application parameters, so Node passes them to the script. A
    // relative path is made absolute against the IDE process's current directory before it is
    // mapped through targetRun.path.
    mainScriptPath?.let { commandLineBuilder.addParameter(targetRun.path(it.toAbsolutePath().toString())) }
    // Macros in the parameter string are expanded, then the string is split into separate
    // arguments.
    commandLineBuilder.addParameters(ProgramParametersConfigurator.expandMacrosAndParseParameters(configuration.applicationParameters))
    workingDirectoryPath?.let { commandLineBuilder.setWorkingDirectory(targetRun.path(it.toAbsolutePath().toString())) }

    targetRun.setEnvData(buildEnvironment(mainScriptPath))
  }

  /**
   * Returns null when the path is null, when the local file system has no such file, or when the
   * file lies under no content root. Passing false means an excluded file still maps to its root.
   */
  private fun findContentRoot(path: Path?, projectFileIndex: ProjectFileIndex): VirtualFile? {
    return path
             ?.let { LocalFileSystem.getInstance().findFileByNioFile(it) }
             ?.let { projectFileIndex.getContentRootForFile(it, false) }
  }

  /**
   * For a scratch file, the project directory's node_modules folder is prepended to the configured
   * environment via NodePathManager. In every other case, including no project dir or no
   * node_modules, envData is returned unchanged.
   */
  private fun buildEnvironment(mainScriptPath: Path?): EnvironmentVariablesData {
    return runReadAction {
      val env = configuration.envData
      val mainScript = mainScriptPath?.let { LocalFileSystem.getInstance().findFileByNioFile(it) }
      if (ScratchUtil.isScratch(mainScript)) {
        val project = configuration.project
        val projectDir = project.guessProjectDir()
        val nodeModulesDir = projectDir?.let { NodeModuleUtil.findChildNodeModulesDir(it) }
        if (nodeModulesDir != null) {
          return@runReadAction NodePathManager.prependPath(env, FileUtil.toSystemDependentName(nodeModulesDir.path))
        }
      }
      return@runReadAction env
    }
  }

  /**
   * An empty working directory is turned into null by nullize before it reaches the console
   * filters.
   */
  override fun createExecutionResult(processHandler: ProcessHandler): ExecutionResult {
    ProcessTerminatedListener.attach(processHandler)
    val console = createConsole(processHandler, configuration.workingDirectory.nullize())
    console.attachToProcess(processHandler)
    return DefaultExecutionResult(console, processHandler, *launchSession.runDebugActions.toTypedArray())
  }

  private fun createConsole(processHandler: ProcessHandler, workingDirectory: String?): ConsoleView {
    val console = NodeCommandLineUtil.createConsole(processHandler, environment.project, false)
    // The stack-trace filter receives the NodeTargetRun looked up from this handler, along with
    // the working directory.
    console.addMessageFilter(NodeStackTraceFilter(environment.project, workingDirectory, NodeTargetRun.getTargetRun(processHandler)))
    console.addMessageFilter(NodeConsoleAdditionalFilter(environment.project, workingDirectory))
    return console
  }

  companion object {
    /**
     * Used to log differing content roots of the main script and the working directory.
     */
    val LOG = Logger.getInstance(NodeJsRunProfileState::class.java)
  }
}
