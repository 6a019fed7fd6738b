/*
 * Runs a TypeScript language service as a Node process that talks over standard output, and builds
 * its initial state and command line from the project's TypeScript compiler settings. The
 * constructor resolves the service path, which may be a Yarn PnP package with its own
 * package.json. The constructor also makes a temp directory for cancellation pipe files.
 * createState/fillState assemble the state object, with setManualOptions turning the deprecated
 * output settings into tsc-style arguments. prepareTargetRun and addNodeProcessAdditionalArguments
 * add process arguments and environment variables. At run time, sendCommand splits compound
 * requests, processAnswer sends "requestCompleted" events to pending callbacks, and cancelCommand
 * signals cancellation by creating a per-command pipe file that RemovePipeCallback later deletes.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol

import com.intellij.execution.configurations.ParametersList
import com.intellij.execution.target.value.TargetValue
import com.intellij.ide.macro.Macro
import com.intellij.ide.macro.ProjectFileDirMacro
import com.intellij.ide.macro.ProjectNameMacro
import com.intellij.ide.macro.ProjectPathMacro
import com.intellij.ide.macro.UnixSeparatorsMacro
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpNodePackage
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.javascript.service.serviceTraceSpanBuilder
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswerConsumer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceNodeStdProtocolBase
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandSetRequest
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptServiceInitialStateObject
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.util.ArrayUtilRt
import com.intellij.util.PathUtil
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer

/**
 * tsServicePath may be a plain path or text that YarnPnpNodePackage recognises; myEventConsumer
 * receives every event answer that is not matched to a pending request.
 */
open class TypeScriptServiceStandardOutputProtocol(
  project: Project,
  private val mySettings: TypeScriptCompilerSettings,
  readyConsumer: Consumer<*>,
  private val myEventConsumer: Consumer<in JSLanguageServiceAnswer>,
  serviceName: String?,
  tsServicePath: String) : JSLanguageServiceNodeStdProtocolBase(serviceName, project, readyConsumer) {

  /**
   * Holds the Yarn PnP package name when its package.json resolves, otherwise tsServicePath
   * unchanged.
   */
  private val myServiceFilePath: LocalFilePath
  /**
   * Non-null only in the resolved Yarn PnP case; it then also decides workingDirectory.
   */
  private val myPackageJson: LocalFilePath?
  private var myCancellationTokenDir: File? = null

  /**
   * If the text isn't a PnP package, or its package.json path is null, the original path is kept
   * and packageJson stays null.
   */
  init {
    var actualTsServicePath = tsServicePath
    val yarnPnpNodePackage = YarnPnpNodePackage.createFromText(actualTsServicePath)
    var packageJson: String? = null
    if (yarnPnpNodePackage != null) {
      val packageJsonPath = yarnPnpNodePackage.getPackageJsonPath(myProject)
      if (packageJsonPath != null) {
        packageJson = packageJsonPath
        actualTsServicePath = yarnPnpNodePackage.name
      }
    }
    myServiceFilePath = LocalFilePath.asLocalFilePath(actualTsServicePath)
    myPackageJson = if (packageJson != null) LocalFilePath.asLocalFilePath(packageJson) else null
    try {
      // On failure the error is logged and the directory stays null, so prepareTargetRun adds no
      // --cancellationPipeName argument.
      myCancellationTokenDir = FileUtil.createTempDirectory("tsServerCancellationPipes", "", true)
    }
    catch (exception: IOException) {
      JSLanguageServiceQueue.Holder.LOGGER.error(exception)
    }
  }

  /**
   * Called for the service start and again, inside a read action, when upload volumes are
   * registered for non-local interpreters.
   */
  override fun createState(): TypeScriptServiceInitialStateObject {
    val state = TypeScriptServiceInitialStateObject()
    fillState(state)
    return state
  }

  /**
   * The plugin path points at typescript/ts-plugin under the bundled compiler folder; manual
   * options are applied last and may add projectPath, outPath, mainFilePath and
   * commandLineArguments.
   */
  protected fun fillState(state: TypeScriptServiceInitialStateObject) {
    state.pluginName = "typescript"
    val absolutePath = File(TypeScriptUtil.getTypeScriptCompilerFolderFile(), "typescript/ts-plugin").absolutePath
    state.pluginPath = LocalFilePath.asLocalFilePath(getFilePath(absolutePath))

    state.serverFolderPath = myServiceFilePath
    state.packageJson = myPackageJson
    state.sessionId = mySessionId.toString()

    state.isUseSingleInferredProject = mySettings.isUseSingleInferredProject
    val defaultConfigPath = getDefaultConfigPath()
    state.defaultConfig = if (defaultConfigPath != null) LocalFilePath.asLocalFilePath(defaultConfigPath) else null
    setManualOptions(state)
  }

  private fun getDefaultConfigPath(): String? {
    return TypeScriptLanguageServiceUtil.getDefaultConfigPath(myProject)
  }

  /**
   * Collects up to three locations in a set, so equal paths appear once and the order is not
   * fixed.
   */
  protected open fun getProbeLocations(): Array<LocalFilePath> {
    val pluginProbeLocations: MutableSet<LocalFilePath> = HashSet()

    // Walks three levels up from the service path: for /w/node_modules/typescript/lib the third
    // parent is /w; a shorter path yields a null parent and nothing is added.
    val tsserverFile = File(myServiceFilePath.path)
    val typescriptPackageFile = tsserverFile.parentFile
    val nodeModulesFile = typescriptPackageFile?.parentFile
    val nodeModulesParentFile = nodeModulesFile?.parentFile
    if (nodeModulesParentFile != null) {
      val path = nodeModulesParentFile.path
      pluginProbeLocations.add(LocalFilePath.asLocalFilePath(path))
    }

    val absolutePath = File(TypeScriptUtil.getTypeScriptCompilerFolderFile(), "typescript").absolutePath
    pluginProbeLocations.add(LocalFilePath.asLocalFilePath(getFilePath(absolutePath)))

    val dir = ProjectUtil.guessProjectDir(myProject)
    if (dir != null) {
      val path = getFilePath(dir)
      if (path != null) {
        pluginProbeLocations.add(LocalFilePath.asLocalFilePath(path))
      }
    }
    return pluginProbeLocations.toTypedArray<LocalFilePath>()
  }

  /**
   * Passed comma-joined after --globalPlugins; an empty list omits the flag entirely.
   */
  protected open fun getGlobalPlugins(): List<String> {
    return listOf("tsc-ide-plugin")
  }

  /**
   * Without deprecated settings, only non-blank default options are parsed into
   * commandLineArguments; with them, output directory, out file, source map and main file settings
   * are added too.
   */
  protected fun setManualOptions(state: TypeScriptServiceInitialStateObject) {
    state.hasManualParams = mySettings.useDeprecatedSettings()
    val params = mySettings.defaultServiceOptions

    // Example: deprecated settings off and options "  " return here with no arguments; options
    // "--strict" give commandLineArguments ["--strict"].
    val emptyOrSpaces = params == null || params.isBlank()
    if (emptyOrSpaces && !state.hasManualParams) {
      return
    }

    var parsedParams: Array<String>
    if (emptyOrSpaces) {
      parsedParams = ArrayUtilRt.EMPTY_STRING_ARRAY
    }
    else {
      parsedParams = ParametersList.parse(params)
    }

    val paramList = mutableListOf(*parsedParams)

    if (!state.hasManualParams) {
      if (!paramList.isEmpty()) {
        state.commandLineArguments = paramList.map { LocalFilePath.asLocalFilePath(it) }.toTypedArray()
      }
      return
    }

    var outFile: String? = null

    val hasMainFile = hasMainFile()
    val hasOutputDirectory = hasOutputDirectory()
    // Only when an output directory is configured are projectPath and the out information
    // computed.
    if (hasOutputDirectory) {
      state.projectPath = LocalFilePath.asLocalFilePath(getProjectPathString())

      var pair: Pair<String?, String?>? = null
      try {
        pair = getOutInformation(hasMainFile)
      }
      catch (e: Exception) {
        // Any failure, including a cancelled macro expansion, is logged and leaves pair null, so
        // no out options are added.
        JSLanguageServiceQueue.Holder.LOGGER.error(e.message, e)
      }
      if (pair != null) {
        outFile = pair.first
        val outDir = pair.second
        if (!StringUtil.isEmpty(outDir)) {
          if (outFile == null) {
            // A "$" left after expansion means the directory isn't passed as --outDir; it goes
            // into state.outPath instead.
            if (!outDir!!.contains("$")) {
              paramList.add("--outDir")
              paramList.add(FileUtilRt.toSystemDependentName(outDir))
            }
            else {
              val second: String? = pair.second
              state.outPath = if (second != null) LocalFilePath.asLocalFilePath(second) else null
            }
          }
          else {
            // With an out file, the directory part travels as outPath rather than as an argument.
            val second: String? = pair.second
            state.outPath = if (second != null) LocalFilePath.asLocalFilePath(second) else null
          }
        }
      }
    }

    // Only an exact "-out" token in the user's parsed options suppresses the added --outFile.
    val existsCommandLineOutParam = checkExistsCommandLineOut(parsedParams)

    if (!StringUtil.isEmpty(outFile) && !existsCommandLineOutParam) {
      paramList.add("--outFile")
      paramList.add(FileUtilRt.toSystemDependentName(outFile!!))
    }

    // Applies only on the deprecated-settings path, since the non-manual branch returned earlier.
    if (mySettings.isGenerateSourceMap) {
      paramList.add("--sourceMap")
    }

    if (!paramList.isEmpty()) {
      state.commandLineArguments = paramList.map { LocalFilePath.asLocalFilePath(it) }.toTypedArray()
    }

    // mainFilePath is set only when the main file option is enabled and its path is non-empty.
    if (hasMainFile) {
      val mainFilePath = mySettings.mainFilePath
      state.mainFilePath = if (mainFilePath != null) LocalFilePath.asLocalFilePath(mainFilePath) else null
    }
  }

  /**
   * Converts the configured directory to "/" separators and replaces every "$Name$" occurrence of
   * the four project macros; a macro that expands to null is replaced by an empty string.
   */
  @Throws(Macro.ExecutionCancelledException::class)
  protected fun expandOutputDirectoryMacro(): String {
    var outWithExpandedProjectMacro: String = FileUtil.toSystemIndependentName(mySettings.outDirectory)
    val projectContext: DataContext = SimpleDataContext.getProjectContext(myProject)
    for (macro in PROJECT_LEVEL_MACRO) {
      val macroName = "$" + macro.name + "$"
      if (outWithExpandedProjectMacro.contains(macroName)) {
        var expand = macro.expand(projectContext)
        if (expand == null) {
          expand = ""
        }
        outWithExpandedProjectMacro = StringUtil.replace(outWithExpandedProjectMacro, macroName, expand)
      }
    }
    return outWithExpandedProjectMacro
  }

  /**
   * Non-event answers go to the base class; events go to the event consumer unless they complete a
   * pending request.
   */
  override fun processAnswer(answer: JSLanguageServiceAnswer, text: CharSequence) {
    if (EVENT_TYPE == answer.type) {
      //if event completes a request we should handle it via same way as response
      if (!processAsEventCompletion(answer)) {
        myEventConsumer.accept(answer)
      }
    }
    else {
      super.processAnswer(answer, text)
    }
  }

  /**
   * Adds arguments after the base class setup: probe locations mapped to target paths and
   * comma-joined, global plugins, a cancellation pipe pattern, and optionally the no-fallback
   * flag.
   */
  override fun prepareTargetRun(targetRun: com.intellij.javascript.nodejs.execution.NodeTargetRun) {
    super.prepareTargetRun(targetRun)

    val probeLocations = getProbeLocations()
    val targetLocations = probeLocations.asSequence().map { it.path }.map { targetRun.path(it) }.toList()
    val builder = targetRun.commandLineBuilder

    if (targetLocations.isNotEmpty()) {
      builder.addParameter("--pluginProbeLocations")
      val targetPaths = TargetValue.composite(targetLocations) { StringUtil.join(it, ",") }
      builder.addParameter(targetPaths)
    }

    val plugins = getGlobalPlugins()
    if (plugins.isNotEmpty()) {
      builder.addParameter("--globalPlugins")
      builder.addParameter(StringUtil.join(plugins, ","))
    }

    if (myCancellationTokenDir != null) {
      builder.addParameter("--cancellationPipeName")
      // The "*" pattern matches the per-command files cancelCommand creates, named "cmd" followed
      // by the command id.
      builder.addParameter(myCancellationTokenDir.toString() + File.separator + CANCELLATION_PIPE_NAME_PREFIX + "*")
    }

    // The flag is added only when the advanced setting is off.
    if (!AdvancedSettings.getBoolean("js.fallback.to.old.eval.outside.of.import.graph")) {
      builder.addParameter("--noFallbackToOldEvalOutsideOfImportGraph")
    }
  }

  /**
   * Example: an event answer with event "requestCompleted" and body {"request_seq": 7} removes
   * callback 7 and passes it the whole event; any missing piece, or no callback under that id,
   * returns false.
   */
  private fun processAsEventCompletion(answer: JSLanguageServiceAnswer): Boolean {
    val property = answer.getProperty(EVENT_PROPERTY)
    if (REQUEST_COMPLETED != property) {
      return false
    }
    val element = answer.getElement()[BODY]
    if (element != null) {
      val bodyObject = if (element.isJsonObject) element else null
      if (bodyObject != null) {
        val jsonObject = bodyObject.asJsonObject
        val requestSeq = jsonObject["request_seq"]
        if (requestSeq != null) {
          val requestSeqPrimitive = if (requestSeq.isJsonPrimitive) requestSeq else null
          if (requestSeqPrimitive != null) {
            val intSeq = requestSeqPrimitive.asInt
            // Removing before consuming makes sure a callback is fired at most once through this
            // path.
            val consumer = myCallbacks.remove(intSeq) ?: return false

            consumer.consume(answer)
            return true
          }
        }
      }
    }
    return false
  }

  override val interpreter: NodeJsInterpreter?
    get() = TypeScriptLanguageServiceUtil.getNodeInterpreter(myProject)

  /**
   * Non-set requests go straight to the base class; a set with one nested request sends that
   * request alone, and larger sets fan out into one base send per nested request.
   */
  @Throws(Exception::class)
  override fun sendCommand(
    command: JSLanguageServiceCommand,
    data: JSLanguageServiceObject,
    resultConsumer: JSLanguageServiceAnswerConsumer?
  ): JSLanguageServiceProtocol.CancellationToken {
    if (data !is TypeScriptCommandSetRequest) {
      return super.sendCommand(command, data, resultConsumer)
    }

    val requests = data.nestedRequests
    if (requests.size == 1) {
      val set = requests.keys
      val item = set.firstOrNull()
      // nestedRequests maps each request object to its command, so the key is the data and the
      // value the command.
      val serviceCommand = requests[item] as JSLanguageServiceCommand?
      checkNotNull(item)
      return super.sendCommand(serviceCommand!!, item, resultConsumer)
    }

    // The span ends either when the last nested answer arrives or when sending fails with an
    // IOException.
    val compoundSendCommandTrace = serviceTraceSpanBuilder(javaClass, "compoundSendCommand").startSpan()
    // reports to resultConsumer once every nested request has answered
    val mergedConsumer = if (resultConsumer == null)
      null
    else
      object : JSLanguageServiceAnswerConsumer {
        /**
         * Counts down once per nested answer; with three requests only the third answer reaches
         * resultConsumer, and the earlier two are dropped.
         */
        private val remaining = AtomicInteger(requests.size)

        override fun consume(answer: JSLanguageServiceAnswer?) {
          if (remaining.decrementAndGet() == 0) {
            compoundSendCommandTrace.end()
            resultConsumer.consume(answer)
          }
        }
      }
    val ids: MutableList<JSLanguageServiceProtocol.CancellationToken> = ArrayList()
    try {
      for ((nestedObject, nestedCommand) in requests) {
        try {
          ids.add(super.sendCommand(nestedCommand as JSLanguageServiceCommand,
                                    nestedObject as JSLanguageServiceObject,
                                    mergedConsumer))
        }
        catch (e: IOException) {
          // Wrapping lets the outer catch end the span and rethrow the original IOException, as
          // the method's @Throws allows.
          throw IORuntimeException(e)
        }
        catch (e: Exception) {
          throw RuntimeException(e.message, e)
        }
      }
    }
    catch (e: IORuntimeException) {
      compoundSendCommandTrace.end()
      throw e.cause
    }

    // Holds one token per successfully sent nested request, so cancelling it reaches each of them.
    return JSLanguageServiceNodeStdProtocolBase.CompoundCancellationToken(ids)
  }

  /**
   * TSS_LOG is set only while trace logging is on, pointing at a ".log" file named with the
   * session id under the project base path.
   */
  override fun addNodeProcessAdditionalArguments(targetRun: com.intellij.javascript.nodejs.execution.NodeTargetRun) {
    super.addNodeProcessAdditionalArguments(targetRun)
    val commandLineBuilder = targetRun.commandLineBuilder
    if (JSLanguageServiceQueue.Holder.LOGGER.isTraceEnabled) {
      val path = targetRun.path(myProject.basePath + "/.log" + mySessionId)
      commandLineBuilder.addEnvironmentVariable("TSS_LOG", TargetValue.map(path) { s: String -> "-level verbose -file \"$s\"" })
    }
    commandLineBuilder.addEnvironmentVariable("TS_TSLINT_ENABLE_WORKSPACE_LIBRARY_EXECUTION", "true")
    val serviceName = myServiceName
    if (serviceName != null) {
      JSLanguageServiceUtil.addNodeProcessArgumentsFromRegistry(commandLineBuilder, serviceName) { this.commandLineArgsFromRegistry }
    }
    JSLanguageServiceUtil.addNodePathFromRegistry(commandLineBuilder) { this.nodePathFromRegistry }
    // non-local interpreters need the service paths registered as upload volumes
    if (targetRun.getInterpreter() !is NodeJsLocalInterpreter) {
      // For non-local interpreters, a fresh state is built inside a read action so that every path
      // it names can be registered with the target run.
      val state = ReadAction.compute<TypeScriptServiceInitialStateObject, RuntimeException> { createState() }
      registerUploadVolumes(targetRun, state)
    }
  }

  /**
   * True only when the main file option is enabled and its path is non-empty.
   */
  protected fun hasMainFile(): Boolean {
    return mySettings.useMainFile() && !StringUtil.isEmpty(mySettings.mainFilePath)
  }

  /**
   * True only when the output directory option is enabled and the directory is non-empty.
   */
  protected fun hasOutputDirectory(): Boolean {
    return mySettings.isHasOutDirectory && !StringUtil.isEmpty(mySettings.outDirectory)
  }

  /**
   * Returns (out file, directory). With a main file and "/p/out/app.js" the result is ("app.js",
   * "/p/out"); "bundle.js" gives ("bundle.js", null); "/p/out.d/dist" has its last dot before its
   * last slash and stays a directory.
   */
  @Throws(Macro.ExecutionCancelledException::class)
  protected fun getOutInformation(hasMainFile: Boolean): Pair<String?, String?> {
    var outFile: String? = null
    var outWithExpandedProjectMacro: String? = expandOutputDirectoryMacro()
    if (hasMainFile) {
      val indexOfDot: Int = outWithExpandedProjectMacro!!.lastIndexOf('.')
      // A dot at index 0, as in ".js", is not taken as a file name.
      if (indexOfDot > 0) {
        val indexOfSeparator: Int = outWithExpandedProjectMacro.lastIndexOf('/')
        if (indexOfDot > indexOfSeparator) {
          if (indexOfSeparator >= 0) {
            outFile = VfsUtil.extractFileName(outWithExpandedProjectMacro)
            outWithExpandedProjectMacro = VfsUtil.getParentDir(outWithExpandedProjectMacro)
          }
          else {
            outFile = outWithExpandedProjectMacro
            outWithExpandedProjectMacro = null
          }
        }
      }
    }
    // The directory is turned into system-dependent separators; an empty or null directory becomes
    // null.
    return if (StringUtil.isEmpty(outWithExpandedProjectMacro)) Pair.create(outFile, null) else Pair.create(outFile,
                                                                                                            FileUtil.toSystemDependentName(
                                                                                                              outWithExpandedProjectMacro!!))
  }

  /**
   * Falls back to an empty string when the project has no base path.
   */
  protected fun getProjectPathString(): String {
    return FileUtil.toSystemDependentName(myProject.basePath ?: "")
  }

  protected fun checkExistsCommandLineOut(parse: Array<String>): Boolean {
    return parse.any { it == "-out" }
  }

  /**
   * For a resolved Yarn PnP package the process runs in the directory that holds its package.json.
   */
  override val workingDirectory: String?
    get() {
      if (myPackageJson != null) {
        return PathUtil.getParentPath(myPackageJson.path)
      }
      return super.workingDirectory
    }

  /**
   * Rechecks the stored path so a PnP package name makes Node require that package.
   */
  override fun getNodeCommandLineConfiguratorOptions(project: Project): NodeCommandLineConfigurator.Options {
    val yarnPackage = YarnPnpNodePackage.createFromText(myServiceFilePath.path)
    if (yarnPackage != null) {
      return NodeCommandLineConfigurator.defaultOptions(project).withRequiredNodePackage(yarnPackage)
    }
    return super.getNodeCommandLineConfiguratorOptions(project)
  }

  /**
   * Cancels by creating the pipe file "cmd" plus the id and installing RemovePipeCallback under
   * that id, which deletes the file once the command is answered.
   */
  override fun cancelCommand(cancellationToken: JSLanguageServiceProtocol.CancellationToken?) {
    if (cancellationToken is JSLanguageServiceNodeStdProtocolBase.CommandIdCancellationToken) {
      val pipeFile = File(myCancellationTokenDir, CANCELLATION_PIPE_NAME_PREFIX + cancellationToken.id)
      if (pipeFile.exists()) {
        return
      }
      // The put returns whatever was pending: a RemovePipeCallback means the command was already
      // cancelled, and null means no request is waiting.
      val existingCallback = myCallbacks.put(cancellationToken.id, RemovePipeCallback(pipeFile))
      if (existingCallback is RemovePipeCallback) {
        return
      }
      else if (existingCallback != null) {
        try {
          val folder = pipeFile.parentFile
          if (!folder.exists() && !folder.mkdirs()) {
            throw IOException("Cannot create directory $folder")
          }
          if (pipeFile.createNewFile() && JSLanguageServiceQueue.Holder.LOGGER.isTraceEnabled) {
            JSLanguageServiceQueue.Holder.LOGGER.trace("Cancellation pipe file created: $pipeFile")
          }
          // If the answer was processed while the file was being created, the callback may have
          // run too early to delete it, so it is deleted here.
          if (!myCallbacks.containsKey(cancellationToken.id)) {
            //there was processing of the message and callback was occurred
            pipeFile.delete()
          }
        }
        catch (e: IOException) {
          JSLanguageServiceQueue.Holder.LOGGER.error("Cannot create file $pipeFile", e)
        }
        // The original caller always gets a null answer after a cancellation, even if creating the
        // file failed.
        existingCallback.consume(null)
      }
      else {
        //callback already delivered; so we will not process it
        myCallbacks.remove(cancellationToken.id)
      }
    }
    else {
      super.cancelCommand(cancellationToken)
    }
  }

  /**
   * Extra Node arguments read from the registry when the service name is non-null.
   */
  private val commandLineArgsFromRegistry: String
    get() = Registry.stringValue("typescript.service.node.arguments")

  private val nodePathFromRegistry: String
    get() = Registry.stringValue("typescript.service.node.path")

  /**
   * EVENT_PROPERTY and EVENT_TYPE share the value "event": the answer type and the property read
   * by processAsEventCompletion.
   */
  companion object {
    const val EVENT_TYPE = "event"
    const val EVENT_PROPERTY = EVENT_TYPE
    const val REQUEST_COMPLETED = "requestCompleted"
    const val BODY = "body"
    // Only these four macros are expanded in the output directory; other "$...$" text remains.
    private val PROJECT_LEVEL_MACRO: Set<Macro> = setOf(
      UnixSeparatorsMacro(), ProjectFileDirMacro(), ProjectNameMacro(), ProjectPathMacro())

    private const val CANCELLATION_PIPE_NAME_PREFIX = "cmd"

    // Each targetRun.path call is made for its registration effect and its result is discarded;
    // for the plugin only its parent directory is registered.
    private fun registerUploadVolumes(targetRun: com.intellij.javascript.nodejs.execution.NodeTargetRun, initialState: TypeScriptServiceInitialStateObject) {
      targetRun.path(initialState.serverFolderPath.path)
      if (initialState.projectPath != null) {
        val projectPath = initialState.projectPath
        targetRun.path(projectPath!!.path)
      }
      if (initialState.defaultConfig != null) {
        targetRun.path(initialState.defaultConfig.path)
      }
      if (initialState.packageJson != null) {
        targetRun.path(initialState.packageJson.path)
      }
      val parentPath = PathUtil.getParentPath(initialState.pluginPath.path)
      targetRun.path(parentPath)
    }
  }

  /**
   * Narrows cause to IOException so sendCommand can rethrow the original checked exception.
   */
  private class IORuntimeException(cause: IOException) : RuntimeException(cause) {
    override val cause: IOException
      @Synchronized get() = super.cause as IOException
  }

  /**
   * Placed in myCallbacks by cancelCommand; deleting the pipe file when the answer arrives, and a
   * failed deletion is only traced.
   */
  private class RemovePipeCallback(val pipeFile: File) : JSLanguageServiceAnswerConsumer {
    override fun consume(message: JSLanguageServiceAnswer?) {
      if (pipeFile.delete()) {
        if (JSLanguageServiceQueue.Holder.LOGGER.isTraceEnabled) {
          JSLanguageServiceQueue.Holder.LOGGER.trace("Cancellation pipe file deleted: $pipeFile")
        }
      }
      else if (JSLanguageServiceQueue.Holder.LOGGER.isTraceEnabled) {
        JSLanguageServiceQueue.Holder.LOGGER.trace("Failed to delete pipe file: $pipeFile")
      }
    }
  }
}
