/*
 * Base descriptor that starts a project-wide language server with a local or WSL Node.js
 * interpreter over stdio, then maps file paths between the IDE and the Node target.
 * startServerProcess builds and launches the command line and stores the NodeTargetRun in
 * nodeTarget. getFilePath, findLocalFileByPath and findLocalFileByPathAsync then use nodeTarget to
 * convert paths in both directions. The version is first taken from the selected package and
 * replaced by the one the server reports when it initializes. A message logger connected when
 * communication logging is enabled is disconnected when the server stops.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.javascript.nodejs.execution.NodeProgressUtil
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodeInterpreter
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.javascript.service.isNodeServicesProfilerEnabled
import com.intellij.lang.javascript.service.MessageStreamLogger
import com.intellij.lang.javascript.service.MessageStreamLoggerService
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspServerListener
import com.intellij.platform.lsp.api.ProjectWideLspServerDescriptor
import com.intellij.platform.lsp.impl.connector.LspCommunicationLogger
import com.intellij.platform.lsp.impl.connector.LspCommunicationLoggerProvider
import com.intellij.util.text.SemVer
import java.io.File
import java.util.concurrent.CompletableFuture
import kotlin.text.Charsets
import org.eclipse.lsp4j.InitializeResult
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.concurrency.asCompletableFuture

@ApiStatus.Experimental
abstract class JSLspServerDescriptor(
  project: Project,
  protected open val activationRule: LspServerActivationRule,
  @NlsContexts.TabTitle presentableName: String,
) : ProjectWideLspServerDescriptor(project, presentableName), LspCommunicationLoggerProvider {
  /**
   * Null until startServerProcess has started a process; path conversion relies on it.
   */
  protected var nodeTarget: NodeTargetRun? = null
  var version: SemVer? = null
    protected set

  /**
   * Kept so serverStopped can disconnect the same logger that createCommunicationLogger connected.
   */
  private var messageStreamLogger: MessageStreamLogger? = null

  /**
   * Launching goes through startServerProcess instead, so any call here throws.
   */
  final override fun createCommandLine(): GeneralCommandLine {
    throw RuntimeException()
  }

  override fun startServerProcess(): OSProcessHandler {
    val interpreter = NodeJsInterpreterManager.getInstance(project).interpreter
    // Any other interpreter, including none, fails before a process is built.
    if (interpreter !is NodeJsLocalInterpreter
        && interpreter !is WslNodeInterpreter) {
      throw ExecutionException(JavaScriptBundle.message("lsp.interpreter.error"))
    }

    val loader = activationRule.lspServerLoader
    val pkgRef = loader.getSelectedPackageRef(project)
    // A package that is not a constant package fails with the descriptor's name; an unresolved
    // executable path fails with the package name.
    val pkg = pkgRef.constantPackage ?: throw ExecutionException(JavaScriptBundle.message("lsp.executable.error", this.presentableName))
    val executable = loader.getAbsolutePath(project)
                     ?: throw ExecutionException(JavaScriptBundle.message("lsp.executable.error", pkg.name))

    val runOptions = NodeTargetRunOptions.of(false)
    val target = NodeTargetRun(interpreter, project, /*localSandbox*/ null, runOptions)

    val commandLine = target.commandLineBuilder

    // For example, roots /a and /b that both have node_modules give
    // "/a/node_modules:/b/node_modules" on Unix; roots without node_modules are skipped, and if
    // none have one, NODE_PATH is not set.
    val nodePath = roots.mapNotNull { root -> root.findChild("node_modules")?.path }.joinToString(File.pathSeparator)
    if (nodePath.isNotEmpty()) {
      commandLine.addEnvironmentVariable("NODE_PATH", nodePath)
    }

    JSLanguageServiceUtil.addNodeProcessArgumentsFromRegistry(commandLine, this.presentableName, this::getCommandLineArgsFromRegistry)

    project.basePath?.let {
      // Paths go through target.path so they are valid where Node runs, such as inside WSL.
      commandLine.setWorkingDirectory(target.path(it))
    }

    if (isNodeServicesProfilerEnabled(project)) {
      // Added before the script path so Node takes it as its own option, not the server's.
      commandLine.addParameter("--prof")
    }
    commandLine.addParameter(target.path(executable))
    commandLine.addParameter("--stdio")

    commandLine.setCharset(Charsets.UTF_8)
    LOG.info("Starting ${this::class.java.name} LSP server. Node.js version ${interpreter.cachedVersion}, path: ${interpreter.presentableName}")

    // nodeTarget is assigned only after the start returns, so a failed start leaves it unchanged.
    val promise = NodeProgressUtil.withInvisibleProgress { target.startProcessEx() }
    nodeTarget = target
    // The package version is only a fallback; serverInitialized overwrites it with the version the
    // server reports.
    if (version == null) {
      version = pkg.getVersion()
    }
    return promise.processHandler as OSProcessHandler
  }

  override fun createCommunicationLogger(): LspCommunicationLogger? {
    // Returns null when the registry flag is off or the logger service does not connect.
    if (!Registry.`is`("js.language.service.log.messages")) return null

    val messageStreamLogger = service<MessageStreamLoggerService>().connect(presentableName) ?: return null
    this.messageStreamLogger = messageStreamLogger
    return MessageStreamCommunicationLogger(messageStreamLogger)
  }

  protected open fun getCommandLineArgsFromRegistry(): String? {
    return null
  }

  override fun getFilePath(file: VirtualFile): String {
    return try {
      // Before any server has started, nodeTarget is null and the default path is used; a
      // conversion that throws IllegalArgumentException is logged and also falls back.
      nodeTarget?.convertLocalPathToTargetPath(file.path) ?: super.getFilePath(file)
    }
    catch (e: IllegalArgumentException) {
      LOG.error(e)
      super.getFilePath(file)
    }
  }

  override fun findLocalFileByPath(path: String): VirtualFile? {
    return try {
      // The target path is converted back to a local path before lookup; on
      // IllegalArgumentException the unconverted path is looked up.
      super.findLocalFileByPath(nodeTarget!!.convertTargetPathToLocalPath(path))
    }
    catch (e: IllegalArgumentException) {
      LOG.error(e)
      super.findLocalFileByPath(path)
    }
  }

  @ApiStatus.Internal
  fun findLocalFileByPathAsync(path: String): CompletableFuture<VirtualFile?>? {
    // Gives null rather than a future when there is no target or the conversion is null; otherwise
    // the lookup runs once the conversion resolves.
    val localPath = nodeTarget?.convertTargetPathToLocal(path) ?: return null
    return localPath.then { super.findLocalFileByPath(it) }.asCompletableFuture()
  }

  override val lspServerListener: LspServerListener = object : LspServerListener {
    override fun serverInitialized(params: InitializeResult) {
      // A missing or unparseable reported version keeps the current value.
      SemVer.parseFromText(params.serverInfo?.version)?.let {
        version = it
      }
    }

    override fun serverStopped(shutdownNormally: Boolean) {
      messageStreamLogger?.let {
        service<MessageStreamLoggerService>().disconnect(it)
      }
    }
  }

  final override fun isSupportedFile(file: VirtualFile): Boolean {
    // Final, so subclasses change which files are supported only through the activation rule.
    return activationRule.isFileAcceptableForLspServer(file)
  }
}
