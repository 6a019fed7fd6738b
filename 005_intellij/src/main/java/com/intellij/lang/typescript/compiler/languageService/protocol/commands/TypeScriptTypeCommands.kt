/*
 * Builds the argument objects and queue commands of the type-evaluation requests. An
 * ideGetElementType command names a range of a file and goes through the update-aware queue, where
 * a cached answer is checked against the service's evaluation support before it is reused. The
 * other three commands name a symbol or type through the project and type-checker ids that an
 * earlier answer carried. Every command here keeps its answer only when it is a JSON object; any
 * other answer becomes null.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.TypeScriptServiceEvaluationSupport
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommand
import com.intellij.lang.typescript.compiler.TypeScriptServiceQueueCommandWithUpdate
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import org.eclipse.lsp4j.Position

// The type-evaluation requests ("ide…" commands): each answer body is an object with the ids of the type checker
// that answered (ideProjectId, ideTypeCheckerId) and the type or symbol, or an "error" name.

enum class TypeScriptTypeRequestKind {
  /**
   * Which type is asked for at the range.
   */
  Default, Contextual, ContextualCompletions;

  /**
   * Sends the constant's own name, so renaming a constant changes the string the service receives.
   */
  fun serialize(): String = name

  val isDefault: Boolean get() = this == Default
}

/** A range of a file, 0-based lines and characters. */
class Range(@JvmField val start: Position, @JvmField val end: Position) : JSLanguageServiceObject

/**
 * Fields shared by the element-type requests. forceReturnType defaults to false in the range
 * request, and copyWithForceReturn sets it to true.
 */
abstract class TypeScriptGetElementTypeRequestArgsBase(
  @JvmField val file: String,
  @JvmField val typeRequestKind: String,
  @JvmField val projectFileName: String?,
  @JvmField val forceReturnType: Boolean,
) : JSLanguageServiceObject

class TypeScriptGetElementTypeRequestArgs(file: String, @JvmField val range: Range, typeRequestKind: String, projectFileName: String?,
                                          forceReturnType: Boolean = false) :
  TypeScriptGetElementTypeRequestArgsBase(file, typeRequestKind, projectFileName, forceReturnType)

abstract class TypeScriptGetElementTypeCommandBase<T : TypeScriptGetElementTypeRequestArgsBase>(command: String, args: T) :
  TypeScriptServiceQueueCommandWithUpdate<T, JsonObject>(command, args) {
  /** The same request, with the server told to compute the type even where it would only refer to it. */
  abstract fun copyWithForceReturn(): TypeScriptGetElementTypeCommandBase<T>

  /**
   * A non-object answer, such as JSON null or a primitive, yields null instead of failing on
   * asJsonObject.
   */
  override fun processResult(answer: JsonElement): JsonObject? = answer.takeIf { it.isJsonObject }?.asJsonObject

  /**
   * Whether a cached answer may be reused is left entirely to the service's type evaluation
   * support.
   */
  override fun isResponseUpToDate(service: TypeScriptService, cachedResponse: JsonObject): Boolean =
    service.typeEvaluationSupport.isGetElementTypeResponseUpToDate(cachedResponse)
}

class TypeScriptGetElementTypeCommand(args: TypeScriptGetElementTypeRequestArgs, val element: PsiElement, val virtualFile: VirtualFile,
                                      val configFile: VirtualFile?) :
  TypeScriptGetElementTypeCommandBase<TypeScriptGetElementTypeRequestArgs>("ideGetElementType", args) {
  /**
   * The file and config this request concerns, in the form the update-aware base class takes them.
   */
  override val updateContext: TypeScriptServiceEvaluationSupport.UpdateContextInfo = TypeScriptServiceEvaluationSupport.UpdateContextInfo(virtualFile, configFile)

  /**
   * Copies every argument, and the PSI element, file and config, unchanged. Only forceReturnType
   * becomes true, so the copy differs from the original in that flag alone.
   */
  override fun copyWithForceReturn(): TypeScriptGetElementTypeCommand =
    TypeScriptGetElementTypeCommand(TypeScriptGetElementTypeRequestArgs(arguments.file, arguments.range, arguments.typeRequestKind,
                                                                        arguments.projectFileName, true), element, virtualFile, configFile)
}

/** Names an object of a type checker of the service. */
open class TypeScriptTypeCheckerObjectArgs(@JvmField val ideProjectId: Int, @JvmField val ideTypeCheckerId: Int, @JvmField val file: String) :
  JSLanguageServiceObject

/**
 * symbolId names a symbol of the type checker that the two ids name.
 */
class TypeScriptGetSymbolTypeRequestArgs(ideProjectId: Int, ideTypeCheckerId: Int, file: String, @JvmField val symbolId: Int) :
  TypeScriptTypeCheckerObjectArgs(ideProjectId, ideTypeCheckerId, file)

class TypeScriptGetTypePropertiesRequestArgs(ideProjectId: Int, ideTypeCheckerId: Int, file: String, @JvmField val typeId: Int) :
  TypeScriptTypeCheckerObjectArgs(ideProjectId, ideTypeCheckerId, file)

/**
 * Both type ids must belong to the same project and type checker, since the request carries only
 * one pair of ids.
 */
class TypeScriptAreTypesMutuallyAssignableRequestArgs(ideProjectId: Int, ideTypeCheckerId: Int, file: String,
                                                      @JvmField val type1Id: Int, @JvmField val type2Id: Int) :
  TypeScriptTypeCheckerObjectArgs(ideProjectId, ideTypeCheckerId, file)

/** A type-checker request whose answer is the body object. */
abstract class TypeScriptTypeCheckerObjectCommand<Args : TypeScriptTypeCheckerObjectArgs>(command: String, args: Args) :
  TypeScriptServiceQueueCommand<Args, JsonObject>(command, args) {
  /**
   * The same object-only filtering as the element-type commands, but these commands go through the
   * plain queue command, with no up-to-date check of a cached answer.
   */
  override fun processResult(answer: JsonElement): JsonObject? = answer.takeIf { it.isJsonObject }?.asJsonObject
}

class TypeScriptGetSymbolTypeCommand(args: TypeScriptGetSymbolTypeRequestArgs) :
  TypeScriptTypeCheckerObjectCommand<TypeScriptGetSymbolTypeRequestArgs>("ideGetSymbolType", args)

class TypeScriptGetTypePropertiesCommand(args: TypeScriptGetTypePropertiesRequestArgs) :
  TypeScriptTypeCheckerObjectCommand<TypeScriptGetTypePropertiesRequestArgs>("ideGetTypeProperties", args)

class TypeScriptAreTypesMutuallyAssignableCommand(args: TypeScriptAreTypesMutuallyAssignableRequestArgs) :
  TypeScriptTypeCheckerObjectCommand<TypeScriptAreTypesMutuallyAssignableRequestArgs>("ideAreTypesMutuallyAssignable", args)
