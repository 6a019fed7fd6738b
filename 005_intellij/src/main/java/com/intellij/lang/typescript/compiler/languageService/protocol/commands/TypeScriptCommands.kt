package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.google.gson.JsonElement
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.javascript.service.normalizedNameAndPath
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceRequest
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.languageService.DiagnosticEventKind
import com.intellij.openapi.vfs.VirtualFile

// The commands the IDE sends to the TypeScript service; each is named as tsserver's protocol names it, except the
// "ide…" ones, which js-language-service.js answers itself.

/** A command whose arguments are the object sent. */
open class TypeScriptCommandWithArguments<Args : JSLanguageServiceObject>(
  override val command: String,
  override val isResponseExpected: Boolean,
  @JvmField val arguments: Args,
) : JSLanguageServiceSimpleCommand {
  /**
   * Another name for the same arguments object.
   */
  val args: Args get() = arguments

  /**
   * Only the arguments object is serialized. The command name and the response flag travel beside
   * it.
   */
  override fun toSerializableObject(): JSLanguageServiceObject? = arguments
}

/**
 * Only the arguments are sent. The file, timestamp and text measures stay on the IDE side with the
 * command.
 */
class TypeScriptOpenEditorCommand(val file: VirtualFile, val timestamp: Long, val contentLength: Long, val lineCount: Int,
                                  val lastLineStartOffset: Int, content: CharSequence?, projectFileName: String?) :
  TypeScriptCommandWithArguments<TypeScriptFileWithConfigArgs>("open", false, TypeScriptOpenRequestArgs().apply {
    /**
     * A file without a normalized path is sent with no file at all.
     */
    this.file = normalizedNameAndPath(file)?.let { LocalFilePath.asLocalFilePath(it) }
    this.fileContent = content
    this.projectFileName = projectFileName?.let { LocalFilePath.asLocalFilePath(it) }
  })

/**
 * The caller builds the arguments; the virtual file is kept only for the IDE side.
 */
class TypeScriptCloseEditorCommand(args: TypeScriptFileObject, val file: VirtualFile) :
  TypeScriptCommandWithArguments<TypeScriptFileObject>("close", false, args)

class TypeScriptChangeCommand(args: TypeScriptChangeRequestArgs) : TypeScriptCommandWithArguments<TypeScriptChangeRequestArgs>("change", false, args)

class TypeScriptReloadFileCommand(val file: VirtualFile) :
  TypeScriptCommandWithArguments<TypeScriptFileObject>("ideReloadFile", false, TypeScriptFileObject().apply {
    // Normalized the same way as in "open", so the server sees the same path for the file.
    this.file = normalizedNameAndPath(file)?.let { LocalFilePath.asLocalFilePath(it) }
  })

/**
 * By default file and project are both null.
 */
class TypeScriptReloadProjectsCommand(args: TypeScriptFileWithConfigArgs = TypeScriptFileWithConfigArgs()) :
  TypeScriptCommandWithArguments<TypeScriptFileWithConfigArgs>("reloadProjects", false, args)

class TypeScriptOpenExternalProjectRequest(projectFileName: String) :
  TypeScriptCommandWithArguments<TypeScriptExternalProjectArgs>("ideOpenExternalProject", false, TypeScriptExternalProjectArgs(LocalFilePath.asLocalFilePath(projectFileName)))

class TypeScriptCloseExternalProjectRequest(projectFileName: String) :
  TypeScriptCommandWithArguments<TypeScriptExternalProjectArgs>("ideCloseExternalProject", false, TypeScriptExternalProjectArgs(LocalFilePath.asLocalFilePath(projectFileName)))

class TypeScriptCompileCommand(args: TypeScriptCompileFileArgs) : TypeScriptCommandWithArguments<TypeScriptCompileFileArgs>("ideCompile", true, args) {
  // Compiling gets three times the base service timeout; for example, a base of 10 000 gives 30
  // 000.
  override val timeout: Long get() = JSLanguageServiceUtil.getTimeout() * 3
}

/**
 * Sends an empty file object, with file left null.
 */
class StatusCommand : TypeScriptCommandWithArguments<TypeScriptFileObject>("status", true, TypeScriptFileObject())

class ProjectInfoRequest(args: ProjectInfoRequestArgs) : TypeScriptCommandWithArguments<ProjectInfoRequestArgs>("projectInfo", true, args)

/**
 * The three "…Sync" requests expect a response carrying the diagnostics, unlike geterr, whose
 * results come back as events.
 */
class SyntacticDiagnosticsSyncRequest(path: String, project: String?) :
  TypeScriptCommandWithArguments<TypeScriptFileWithConfigArgs>("syntacticDiagnosticsSync", true, fileArgs(path, project))

class SemanticDiagnosticsSyncRequest(path: String, project: String?) :
  TypeScriptCommandWithArguments<TypeScriptFileWithConfigArgs>("semanticDiagnosticsSync", true, fileArgs(path, project))

class SuggestionDiagnosticsSyncRequest(path: String, project: String?) :
  TypeScriptCommandWithArguments<TypeScriptFileWithConfigArgs>("suggestionDiagnosticsSync", true, fileArgs(path, project))

/**
 * Unlike "open", the path is used as given, without normalizing. A null project leaves
 * projectFileName null.
 */
private fun fileArgs(path: String, project: String?) = TypeScriptFileWithConfigArgs().apply {
  file = LocalFilePath.asLocalFilePath(path)
  projectFileName = project?.let { LocalFilePath.asLocalFilePath(it) }
}

class TypeScriptDefinitionAndBoundSpanCommand(args: TypeScriptFileLocationRequestArgs) :
  TypeScriptCommandWithArguments<TypeScriptFileLocationRequestArgs>("definitionAndBoundSpan", true, args)

class QuickInfoCommand(args: TypeScriptFileLocationRequestArgs) : TypeScriptCommandWithArguments<TypeScriptFileLocationRequestArgs>("quickinfo", true, args)

class TypeScriptSignatureHelpCommand(args: TypeScriptFileLocationRequestArgs) :
  TypeScriptCommandWithArguments<TypeScriptFileLocationRequestArgs>("signatureHelp", true, args)

class TypeScriptEnsureFileAndProjectOpened(args: TypeScriptFileLocationRequestArgs) :
  TypeScriptCommandWithArguments<TypeScriptFileLocationRequestArgs>("ideEnsureFileAndProjectOpened", true, args)

class TypeScriptCompletionsCommand(args: TypeScriptFileLocationRequestArgs) :
  TypeScriptCommandWithArguments<TypeScriptFileLocationRequestArgs>("completions", true, args)

class ConfigureRequest(args: ConfigureRequestArguments) : TypeScriptCommandWithArguments<ConfigureRequestArguments>("configure", true, args)

class SetCompilerOptionsForInferredProjectsRequest(args: SetCompilerOptionsForInferredProjectsArgs) :
  TypeScriptCommandWithArguments<SetCompilerOptionsForInferredProjectsArgs>("compilerOptionsForInferredProjects", true, args)

/** Several commands sent as one object: the protocol writes each nested request as its own line. */
class TypeScriptCommandSetRequest(commands: List<JSLanguageServiceCommand>) : JSLanguageServiceObject {
  /** Each nested object with the command that sends it, in order. */
  val nestedRequests: Map<JSLanguageServiceObject, JSLanguageServiceCommand> =
    LinkedHashMap<JSLanguageServiceObject, JSLanguageServiceCommand>().apply {
      // Commands that are not simple, or that serialize to null, are dropped. A key already
      // present keeps its first place but takes the later command.
      for (command in commands) (command as? JSLanguageServiceSimpleCommand)?.toSerializableObject()?.let { put(it, command) }
    }

  /** The diagnostics of its files and of their configs handed to the update's consumer: tsserver sends them later, as events. */
  val diagnostics: List<TypeScriptFileDiagnostics> = emptyList()
  /**
   * Both lists are always empty here; nothing in this class fills them.
   */
  val configFileDiag: List<TypeScriptFileDiagnostics> = emptyList()

  companion object {
    // Returns null instead of an empty set, so nothing is sent when no command produced an object.
    fun createSet(commands: List<JSLanguageServiceCommand>): JSLanguageServiceObject? = TypeScriptCommandSetRequest(commands).takeIf { it.nestedRequests.isNotEmpty() }
  }
}

/** One file's diagnostics of one kind, as tsserver's diagnostics body. */
class TypeScriptFileDiagnostics(val virtualFile: VirtualFile, val diagnosticKind: DiagnosticEventKind, val diagnostics: JsonElement)

/** The requests of a composite command, answered by the service in one answer. */
class TypeScriptCompositeRequest(@JvmField val requests: List<JSLanguageServiceRequest>) : JSLanguageServiceObject

/** Commands sent together: the cache turns each into its request. */
open class TypeScriptCompositeCommand(val nestedCommands: List<JSLanguageServiceCommand>) : JSLanguageServiceCommand {
  /**
   * This composite is not a simple command, so it is never serialized directly.
   */
  override val command: String get() = "ideComposite"
}

/**
 * Brings the service up to date with the IDE: the open and unsaved files with their modification stamps, and the
 * documents of the unsaved ones. The cache turns it into the open, change and close requests needed.
 */
class TypeScriptLanguageServiceUpdateCommand(
  val myChangedFilesToTimeStamp: Map<VirtualFile, Long>,
  val myUnsavedFilesContent: Map<VirtualFile, com.intellij.openapi.editor.Document>,
) : JSLanguageServiceCommand {
  override val command: String get() = "ideUpdate"
  /**
   * Fire-and-forget: the service's state is updated and no response is awaited.
   */
  override val isResponseExpected: Boolean get() = false
}

/** Asks for a file's diagnostics after [delay] ms; they come back as events (syntaxDiag, semanticDiag, suggestionDiag). */
class TypeScriptGeterrCommand(path: String, delay: Int) :
  TypeScriptCommandWithArguments<TypeScriptGeterrRequestArgs>("geterr", false, TypeScriptGeterrRequestArgs(listOf(LocalFilePath.asLocalFilePath(path)), delay))

/** Asks for the diagnostics of every file of the file's project; they come back as events. */
class TypeScriptGetProjectErrCommand(path: String) :
  TypeScriptCommandWithArguments<TypeScriptFileObject>("geterrForProject", false, TypeScriptFileObject().apply {
    /**
     * The path is used as given, without normalizing, as in fileArgs.
     */
    file = LocalFilePath.asLocalFilePath(path)
  })

/** The inlay hints of a file's range; the answer body is the array of hints. */
class TypeScriptInlayHintsCommand(args: TypeScriptInlayHintsRequestArgs) :
  TypeScriptServiceQueueCommand<TypeScriptInlayHintsRequestArgs, com.google.gson.JsonElement>("provideInlayHints", args) {
  // The answer is passed through unchanged; the caller reads the hints array.
  override fun processResult(answer: com.google.gson.JsonElement): com.google.gson.JsonElement = answer
}

/** The details of completion entries; the answer is kept as a completion response (its body the entries). */
class CompletionDetailsRequest(entryNames: List<String>) :
  TypeScriptServiceQueueCommand<CompletionDetailsRequestArgs, com.google.gson.JsonObject>("completionEntryDetails", CompletionDetailsRequestArgs(entryNames)) {
  /**
   * Wraps the answer as {"body": answer}, the shape TypeScriptCompletionResponse reads its entries
   * from.
   */
  override fun processResult(answer: com.google.gson.JsonElement): com.google.gson.JsonObject = com.google.gson.JsonObject().apply { add("body", answer) }
}
