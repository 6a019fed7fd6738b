/*
 * Answers type questions about TypeScript code by asking a TypeScript language service and turning
 * its JSON replies into tsc type objects and then into IDE JSTypes. For an element, the PSI range
 * is mapped to server positions and a file path, the command goes through executeCommand, and the
 * reply is deserialized against a checker taken from transferredData using the ids in that reply.
 * Symbol types, type properties and assignability checks all reuse the
 * ideProjectId/ideTypeCheckerId context stored on each object. A stale context raises
 * OutdatedTypeCheckerIdException and is marked outdated. Refreshable types replay the original
 * request only while the source file's modification stamp is unchanged.
 */
package com.intellij.lang.typescript.tsc

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.lang.javascript.evaluation.JSQuickTypeService
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.withServiceTraceSpan
import com.intellij.lang.typescript.compiler.FileOutsideOfImportGraphException
import com.intellij.lang.typescript.compiler.OutdatedTypeCheckerIdException
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.TypeScriptServiceEvaluationSupport
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.Range
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptAreTypesMutuallyAssignableCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptAreTypesMutuallyAssignableRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetElementTypeCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetElementTypeCommandBase
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetElementTypeRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetElementTypeRequestArgsBase
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetSymbolTypeCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetSymbolTypeRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetTypePropertiesCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetTypePropertiesRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptTypeRequestKind
import com.intellij.lang.typescript.tsc.gen.DefaultTscElementDeserializer
import com.intellij.lang.typescript.tsc.gen.Symbol
import com.intellij.lang.typescript.tsc.gen.SymbolBase
import com.intellij.lang.typescript.tsc.gen.SymbolObjectProperty
import com.intellij.lang.typescript.tsc.gen.TscObject
import com.intellij.lang.typescript.tsc.gen.TscObjectBuilder
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.lang.typescript.tsc.gen.TypeBase
import com.intellij.lang.typescript.tsc.gen.TypeFlagsValues
import com.intellij.lang.typescript.tsc.gen.TypeObjectProperty
import com.intellij.lang.typescript.tsc.gen.TypeScriptServerTypeCheckerContext
import com.intellij.lang.typescript.tsc.gen.getIdeTypeCheckerContext
import com.intellij.lang.typescript.tsc.gen.hasTypeBody
import com.intellij.lang.typescript.tsc.gen.intersects
import com.intellij.lang.typescript.tsc.refreshable.TscObjectPointer
import com.intellij.lang.typescript.tsc.refreshable.TscRefreshableObject
import com.intellij.lang.typescript.tsc.refreshable.TscRefreshableType
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.util.application
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresReadLock

import io.opentelemetry.api.trace.Span

import java.util.concurrent.CompletableFuture

/**
 * Subclasses supply the service, its trace span, the way a command runs on the request queue, and
 * local file lookup; everything else here builds on those hooks.
 */
abstract class TypeScriptServiceEvaluationSupportBase(internal val project: Project) : TypeScriptServiceEvaluationSupport {

  /**
   * Shared by every request: it hands out checkers keyed by project and checker id, caches
   * converted JSTypes per source file, and decides whether response ids are still current;
   * dropCaches clears it.
   */
  internal val transferredData = TypeScriptCompilerTransferredData()

  companion object {
    val LOG: Logger = Logger.getInstance(TypeScriptServiceEvaluationSupportBase::class.java)
  }

  override fun dropCaches() {
    transferredData.dropCaches()
  }

  protected abstract fun getService(): TypeScriptService
  protected abstract fun getServiceLifespan(): Span?
  protected abstract suspend fun <T : Any?> executeCommandOnRequestQueue(command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, T>): T?

  @RequiresReadLock
  override fun getElementType(
    element: PsiElement,
    typeRequestKind: TypeScriptTypeRequestKind,
    virtualFile: VirtualFile,
    projectFile: VirtualFile?,
  ): JSType? = withServiceTraceSpan("getElementType", getServiceLifespan()) {
    // Checks at run time what the annotation only declares.
    ThreadingAssertions.assertReadAccess()

    // Null when the document, the host range or the server file path cannot be obtained within the
    // timeouts, so no request is sent.
    val args = buildRequestArgs(virtualFile, element, typeRequestKind, projectFile) ?: return@withServiceTraceSpan null

    // The config file comes from the current evaluation config and may be null.
    val command = TypeScriptGetElementTypeCommand(
      args, element, virtualFile,
      JSTypeEvaluationLocationProvider.typeEvaluationConfig?.configFile
    )
    // The containing file keys the JSType cache and is the file whose stamp later guards
    // refreshing.
    sendGetElementTypeCommandAndDeserializeToJSType(element.containingFile!!, element, command)
  }

  override fun getSymbolType(symbol: Symbol): Type? {
    // Fast path: a type stored on the symbol by an earlier call is returned without a server round
    // trip or trace span.
    val existingType = (symbol as SymbolBase).data[SymbolObjectProperty.type] as? Type
    if (existingType != null) {
      return existingType;
    }

    return withServiceTraceSpan("getSymbolType", getServiceLifespan()) {
      val context = getIdeTypeCheckerContext(symbol)
      // A context already known to be stale fails before anything is sent.
      if (!context.isUpToDate) {
        throw OutdatedTypeCheckerIdException()
      }

      val typeJson = try {
        executeCommand(
          TypeScriptGetSymbolTypeCommand(
            TypeScriptGetSymbolTypeRequestArgs(
              context.ideProjectId,
              context.ideTypeCheckerId,
              context.requestUri,
              symbol.id
            )
          )
        )
      }
      catch (ex: OutdatedTypeCheckerIdException) {
        // Marking the context outdated lets later calls on objects from this checker fail at the
        // isUpToDate check instead of asking the server again.
        context.markOutdated()
        throw ex
      } ?: return@withServiceTraceSpan null
      val type = deserializeTscType(typeJson, context.requestUri) ?: return@withServiceTraceSpan null
      if (type is TypeBase) {
        // Stores the type on the symbol so the next call takes the fast path above; a reply that
        // is not a TypeBase is neither stored nor returned.
        symbol.data.update(1) { set(SymbolObjectProperty.type, type) }
        return@withServiceTraceSpan type
      }

      return@withServiceTraceSpan null
    }
  }

  override fun isGetElementTypeResponseUpToDate(`object`: JsonObject): Boolean {
    // The ids come from the reply itself and are compared with the ones transferredData considers
    // current.
    val ideProjectId = `object`["ideProjectId"].asInt
    val ideTypeCheckerId = `object`["ideTypeCheckerId"].asInt
    return transferredData.isUpToDate(ideProjectId, ideTypeCheckerId)
  }

  /**
   * Used when conversion yields null, so a failed conversion still produces a JSType that is
   * cached like any other.
   */
  private fun getTransformationErrorType(): JSType = JSAnyType.get(JSTypeSource.EMPTY_TS)

  private fun sendGetElementTypeCommandAndDeserializeResponse(
    command: TypeScriptGetElementTypeCommandBase<out TypeScriptGetElementTypeRequestArgsBase>,
  ): Type? {
    val args = command.arguments
    // The first attempt must not force the return type; forcing is reserved for the retry below.
    assert(!args.forceReturnType)
    val body = executeCommand(command) ?: return null
    val type = deserializeTscType(body, args.file) ?: return null
    // Example: a reply whose type has a body is returned at once; one without a body triggers
    // exactly one forced retry, and a second empty result is logged as an error and gives null.
    if (hasTypeBody(type)) return type

    // no type body in the response, retry with the type calculation forced on the server side
    val bodyWithForceReturn = executeCommand(command.copyWithForceReturn()) ?: return null
    val typeObject = deserializeTscType(bodyWithForceReturn, args.file) ?: return null
    return if (hasTypeBody(typeObject)) typeObject
    else {
      LOG.error("typeObject is empty, full response: $bodyWithForceReturn")
      null
    }
  }

  protected fun <T : TypeScriptGetElementTypeRequestArgsBase> sendGetElementTypeCommandAndDeserializeToJSType(
    sourceFile: PsiFile,
    element: PsiElement?,
    command: TypeScriptGetElementTypeCommandBase<T>,
  ): JSType? {
    val quickTypeService = application.service<JSQuickTypeService>()

    val commitContext = command.updateContext
    val file = commitContext?.file

    // The quick type cache is only consulted for Default requests that have both an element and a
    // committed file; other kinds always go to the server.
    val cachedQuickType = if (element != null && file != null &&
                         command.arguments.typeRequestKind == TypeScriptTypeRequestKind.Default.serialize()) {
      quickTypeService.getQuickType(element, file, getService()::getDocumentTextMatchingTextAtServer)
    }
    else null

    // A cached quick type wins; otherwise a null server result ends the call with null before
    // anything is cached.
    val typeObject = cachedQuickType ?: (sendGetElementTypeCommandAndDeserializeResponse(command) ?: return null)

    // Only fresh server results of the Default kind are written back, so a value just read from
    // the quick cache is not stored again.
    if (element != null && cachedQuickType == null && command.arguments.typeRequestKind == TypeScriptTypeRequestKind.Default.serialize()) {
      quickTypeService.putQuickType(element, typeObject)
    }

    // The lambda runs only on a cache miss for this file and type object, and wraps the type so it
    // can be re-fetched later.
    val jsType = transferredData.getOrComputeJSType(sourceFile, typeObject) {
      val refreshableTscType = createRefreshableType(sourceFile, typeObject, command)
      convertTscType(refreshableTscType) ?: getTransformationErrorType()
    }
    // Gives the element as source to a type that has none.
    return fallbackSource(jsType, element)
  }

  private fun <T : TypeScriptGetElementTypeRequestArgsBase> createRefreshableType(
    sourceFile: PsiFile,
    initialType: Type,
    command: TypeScriptGetElementTypeCommandBase<out T>,
  ): TscRefreshableType<Type> {
    // The stamp is taken now so TscTypeRootPointer can later refuse to refresh once the file has
    // changed.
    val stamp = sourceFile.modificationStamp
    val sourceFilePointer = sourceFile.createSmartPointer()
    return TscRefreshableType(
      initialType, TscTypeRootPointer(sourceFilePointer, stamp, command)
    )
  }

  /**
   * The returned future, or the future's value, may be null when no local file matches the path.
   */
  internal abstract fun findLocalFileByPath(path: String): CompletableFuture<VirtualFile?>?

  private fun buildRequestArgs(
    virtualFile: VirtualFile,
    element: PsiElement,
    typeRequestKind: TypeScriptTypeRequestKind,
    projectFile: VirtualFile?,
  ): TypeScriptGetElementTypeRequestArgs? {
    // The document is needed to turn PSI offsets into positions the server understands.
    val document = JSLanguageServiceUtil.nonBlockingReadActionWithTimeout { // needed for position mapping
                     FileDocumentManager.getInstance().getDocument(virtualFile)
                   } ?: return null

    val manager = InjectedLanguageManager.getInstance(project)
    // For injected code the range is converted to host file offsets, since the server only sees
    // the host file.
    val range = JSLanguageServiceUtil.nonBlockingReadActionWithTimeout {
                  element.textRange
                    ?.let { manager.injectedToHost(element, it) }
                } ?: return null

    // Positions are computed against the text the server currently holds, so unsaved edits do not
    // shift the requested range.
    val from = getService().getPositionMatchingTextAtServer(virtualFile, document, range.startOffset)
    val to = getService().getPositionMatchingTextAtServer(virtualFile, document, range.endOffset)
    // A path that cannot be resolved within the short timeout aborts the request.
    val filename = JSLanguageServiceUtil.awaitFuture(getFilePath(virtualFile), JSLanguageServiceUtil.getShortTimeout())
                   ?: return null

    // The project file name is optional; it stays null when no project file is given or its path
    // is not resolved in time.
    val projectFileName = if (projectFile != null) JSLanguageServiceUtil.awaitFuture(getFilePath(projectFile), JSLanguageServiceUtil.getShortTimeout()) else null

    return TypeScriptGetElementTypeRequestArgs(
      filename,
      Range(from, to),
      typeRequestKind.serialize(),
      projectFileName
    )
  }

  private fun fallbackSource(jsType: JSType, element: PsiElement?): JSType {
    // Creating a type source from PSI happens inside a read action.
    return JSLanguageServiceUtil.nonBlockingReadActionWithTimeout {
      if (jsType.sourceElement == null && element != null)
        jsType.withNewSource(JSTypeSourceFactory.createTypeSource(element, true))
      else jsType
    }
  }

  private fun convertTscType(typeObject: TscRefreshableType<*>): JSType? {
    return withServiceTraceSpan("convertTscType") {
      // Conversion runs under a read action with a timeout; the statistics collector sees the
      // flags and the result even when that result is null.
      val newType = JSLanguageServiceUtil.nonBlockingReadActionWithTimeout {
        project.service<TypeScriptCompilerTypeConverter>().toJSType(typeObject)
      }
      application.service<TypeScriptCompilerServiceStatisticsCollector>().typeConverted(typeObject.flags, newType)
      return@withServiceTraceSpan newType
    }
  }

  private fun deserializeTscType(body: JsonObject, requestUri: String): Type? {
    return withServiceTraceSpan("deserializeTscType") {
      // Anything other than a TscObjectBuilder is logged with the full reply and turned into null.
      val builder = DefaultTscElementDeserializer.deserialize(body, ArrayList()) as? TscObjectBuilder
      if (builder == null) {
        LOG.warn("Failed to deserialize server response to type: $body")
        return@withServiceTraceSpan null
      }

      // Reading the ids from the reply binds the type to the checker that produced it, not to the
      // one the request asked for.
      val ideProjectId = body["ideProjectId"].asInt
      val ideTypeCheckerId = body["ideTypeCheckerId"].asInt

      // The context points back to this support, so lazy follow-ups on the built type, such as
      // symbol types and properties, are routed through this instance.
      return@withServiceTraceSpan builder.build(TypeScriptServerTypeCheckerContext(
        ideProjectId,
        ideTypeCheckerId,
        requestUri,
        this
      ), transferredData.getOrCreateChecker(ideProjectId, ideTypeCheckerId)) as Type
    }
  }

  /**
   * Fills in a type's members on demand; it does nothing if they were already loaded.
   */
  override fun loadTypeProperties(type: Type) {
    withServiceTraceSpan("loadTypeProperties", getServiceLifespan()) {
      @Suppress("UNCHECKED_CAST")
      type as TscObject<TypeObjectProperty>
      // Any one of these keys means an earlier call already filled the data for this kind of type.
      if (type.data.containsKey(TypeObjectProperty.properties) ||
          type.data.containsKey(TypeObjectProperty.resolvedProperties) || type.data.containsKey(
          TypeObjectProperty.resolvedTrueType)) {
        return@withServiceTraceSpan
      }

      // Same staleness handling as getSymbolType: stale contexts fail early, and server-reported
      // staleness marks the context outdated.
      val context = getIdeTypeCheckerContext(type)
      if (!context.isUpToDate) {
        throw OutdatedTypeCheckerIdException()
      }
      val body = try {
        executeCommand(TypeScriptGetTypePropertiesCommand(TypeScriptGetTypePropertiesRequestArgs(
          context.ideProjectId,
          context.ideTypeCheckerId,
          context.requestUri,
          type.id
        )))
      }
      catch (ex: OutdatedTypeCheckerIdException) {
        context.markOutdated()
        throw ex
      } ?: return@withServiceTraceSpan

      val deserialized = deserializeTscType(body, context.requestUri) ?: return@withServiceTraceSpan

      // Replies that are not TypeBase leave the type untouched.
      if (deserialized !is TypeBase) return@withServiceTraceSpan

      val properties = deserialized.data
      // Object types get members, signatures and index infos, conditional types get both branches,
      // and any other type gets resolvedProperties; when the flags include both object and
      // conditional, the object branch is taken.
      if (intersects(type.flags, TypeFlagsValues.`object`)) {
        type.data.update(4) {
          set(TypeObjectProperty.properties, properties.get(TypeObjectProperty.properties))
          set(TypeObjectProperty.constructSignatures, properties.get(TypeObjectProperty.constructSignatures))
          set(TypeObjectProperty.callSignatures, properties.get(TypeObjectProperty.callSignatures))
          set(TypeObjectProperty.indexInfos, properties.get(TypeObjectProperty.indexInfos))
        }
      }
      else if (intersects(type.flags, TypeFlagsValues.conditional)) {
        type.data.update(2) {
          set(TypeObjectProperty.resolvedTrueType, properties.get(TypeObjectProperty.resolvedTrueType))
          set(TypeObjectProperty.resolvedFalseType, properties.get(TypeObjectProperty.resolvedFalseType))
        }
      }
      else {
        type.data.update(1) {
          set(TypeObjectProperty.resolvedProperties, properties.get(TypeObjectProperty.resolvedProperties))
        }
      }
    }
  }

  override fun areTypesMutuallyAssignable(type1: Type, type2: Type): Boolean? {
    return withServiceTraceSpan("areTypesMutuallyAssignable", getServiceLifespan()) {
      val ctx1 = getIdeTypeCheckerContext(type1)
      val ctx2 = getIdeTypeCheckerContext(type2)
      // Types from different projects or services cannot be compared by one checker, so the answer
      // is null, meaning unknown rather than false.
      if (ctx1.ideProjectId != ctx2.ideProjectId || ctx1.typeEvaluationSupport.getService() != ctx2.typeEvaluationSupport.getService()) {
        return@withServiceTraceSpan null
      }
      if (!ctx1.isUpToDate || !ctx2.isUpToDate) {
        throw OutdatedTypeCheckerIdException()
      }
      // The project and checker ids and the URI are taken from the first type's context only.
      val args = TypeScriptAreTypesMutuallyAssignableRequestArgs(
        ctx1.ideProjectId,
        ctx1.ideTypeCheckerId,
        ctx1.requestUri,
        type1.id, type2.id
      )
      val responseObject = try {
        executeCommand(TypeScriptAreTypesMutuallyAssignableCommand(args)) ?: return@withServiceTraceSpan null
      }
      catch (ex: OutdatedTypeCheckerIdException) {
        // Only the first context is marked outdated, matching the ids that were sent.
        ctx1.markOutdated()
        throw ex
      }

      // A missing or non-boolean field gives null.
      return@withServiceTraceSpan responseObject["areMutuallyAssignable"]?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean
    }
  }

  /**
   * @throws OutdatedTypeCheckerIdException
   * @throws FileOutsideOfImportGraphException
   */
  private fun executeCommand(command: TypeScriptServiceQueueCommand<out JSLanguageServiceObject, JsonObject>): JsonObject? {
    // Pending quick type computations are awaited before the command is put on the request queue.
    val result = computeInCoroutine {
      val jsQuickTypeService = service<JSQuickTypeService>()
      jsQuickTypeService.awaitQuickTypeComputations()
      return@computeInCoroutine executeCommandOnRequestQueue(command)
    }
    // Errors come back as a string field in the reply; the two known names become their exceptions
    // and any other string becomes IllegalStateException.
    val error = result?.get("error")?.let { it as? JsonPrimitive }?.asString
    if (error != null) {
      when (error) {
        "OutdatedTypeCheckerIdException" -> throw OutdatedTypeCheckerIdException()
        "FileOutsideOfImportGraphException" -> throw FileOutsideOfImportGraphException()
        else -> throw IllegalStateException("Unexpected error: " + error)
      }
    }
    return result
  }

  /**
   * Root of a refreshable type: it has no parent source and gets its value by replaying the
   * request that first produced the type.
   */
  private inner class TscTypeRootPointer(
    private val sourceFilePointer: SmartPsiElementPointer<PsiFile>,
    private val modificationStamp: Long,
    private val getElementTypeCommand: TypeScriptGetElementTypeCommandBase<out TypeScriptGetElementTypeRequestArgsBase>,
  ) : TscObjectPointer<Any, Type> {
    override fun getSource(): TscRefreshableObject<Any>? = null

    override fun getValue(): Type? {
      val sourceFile = sourceFilePointer.element
      // Example: stamp 5 captured at creation; after an edit the file reports 6, so the refresh is
      // logged and gives null. A deleted file also gives null here.
      if (sourceFile?.modificationStamp != modificationStamp) {
        TscRefreshableObject.logError("The type source file ${sourceFilePointer.element?.virtualFile?.path} has been modified since the type was acquired.")
        return null
      }

      return try {
        // The same command is replayed without forcing, so the empty-body retry logic applies
        // again.
        sendGetElementTypeCommandAndDeserializeResponse(getElementTypeCommand)
      }
      catch (ex: FileOutsideOfImportGraphException) {
        TscRefreshableObject.logError(
          "The type source file ${getElementTypeCommand.arguments.file} is now outside of the import graph of project ${getElementTypeCommand.arguments.projectFileName}."
        )
        null
      }
    }
  }
}
