package com.intellij.lang.typescript.compiler

import com.google.gson.JsonObject
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptTypeRequestKind
import com.intellij.lang.typescript.tsc.gen.Symbol
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import java.util.concurrent.CompletableFuture

/** A service's side of type evaluation: keeps the server's documents current, maps paths, drops what it cached. */
interface TypeScriptServiceEvaluationSupport {
  /** Sends the current documents of [updateContext]'s file (and its project file) to the server. */
  suspend fun commitDocuments(updateContext: UpdateContextInfo)

  /** The path of [virtualFile] as the server sees it. */
  fun getFilePath(virtualFile: VirtualFile): CompletableFuture<String>?

  fun dropCaches()

  /** The type the server computes for [element]; null when it has none. */
  fun getElementType(element: PsiElement, typeRequestKind: TypeScriptTypeRequestKind, virtualFile: VirtualFile, projectFile: VirtualFile?): JSType?

  fun getSymbolType(symbol: Symbol): Type?

  /** Reads the members (or branches) of [type] from the server into it. */
  fun loadTypeProperties(type: Type)

  /**
   * Three answers: true, false, or null when none is given.
   */
  fun areTypesMutuallyAssignable(type1: Type, type2: Type): Boolean?

  /** Whether an answer to a type request still belongs to a type checker of the server. */
  fun isGetElementTypeResponseUpToDate(`object`: JsonObject): Boolean

  /** The file a request is about, and the config file of the project it is evaluated in. */
  class UpdateContextInfo(val file: VirtualFile, val projectFile: VirtualFile?)
}
