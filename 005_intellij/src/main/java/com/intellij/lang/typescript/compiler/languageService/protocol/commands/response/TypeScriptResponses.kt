/*
 * Plain holders that Gson fills from tsserver's answers, one class per answer shape, with nested
 * classes for the shapes inside them. Every constructor parameter has a default, so Kotlin gives
 * each class a no-argument constructor. Fields the JSON lacks therefore keep those defaults: null
 * for objects and arrays, false, 0, -1 for a diagnostic's code, and an empty name or text.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response

import com.intellij.lang.javascript.service.protocol.LocalFilePath

// The answers of tsserver the IDE reads, as tsserver's protocol names their fields (Gson fills them).

object TypeScriptResponseCommon {
  /** A one-based line and offset. */
  class Location(@JvmField val line: Int = 0, @JvmField val offset: Int = 0)

  class FileSpan(@JvmField val file: LocalFilePath? = null, @JvmField val start: Location? = null, @JvmField val end: Location? = null)

  class SymbolDisplayPart(@JvmField val text: String? = null, @JvmField val kind: String? = null)
}

class TypeScriptDefinitionAndBoundSpanResponse(@JvmField val body: Body? = null) {
  class Body(@JvmField val definitions: Array<TypeScriptResponseCommon.FileSpan>? = null)
}

/**
 * The body field matches the object CompletionDetailsRequest builds, which wraps the details array
 * under "body".
 */
class TypeScriptCompletionResponse(@JvmField val body: Array<CompletionEntryDetails>? = null) {
  class CompletionEntryDetails(
    @JvmField val name: String = "",
    @JvmField val kind: String? = null,
    @JvmField val kindModifiers: String? = null,
    @JvmField val displayParts: Array<TypeScriptResponseCommon.SymbolDisplayPart>? = null,
  )
}

class TypeScriptDiagnosticsResponse(@JvmField val infos: Array<DiagnosticsForFile>? = null) {
  class DiagnosticsForFile(@JvmField val file: LocalFilePath? = null, @JvmField val diagnostics: Array<DiagnosticsResponseDiagnostics>? = null)

  /**
   * code stays -1 when the answer has no code.
   */
  class DiagnosticsResponseDiagnostics(
    @JvmField val start: TypeScriptResponseCommon.Location? = null,
    @JvmField val end: TypeScriptResponseCommon.Location? = null,
    @JvmField val text: String? = null,
    @JvmField val code: Int = -1,
    @JvmField val category: String? = null,
    @JvmField val source: String? = null,
  )
}

/**
 * Reuses the per-file diagnostics shape, so compile results and diagnostics answers are read the
 * same way.
 */
class EmitResult(@JvmField val diagnostics: Array<TypeScriptDiagnosticsResponse.DiagnosticsForFile>? = null)

class StatusResponseBody(@JvmField val version: String? = null, @JvmField val compileOverride: Boolean = false)

class TypeScriptStatusResponse(@JvmField val body: StatusResponseBody? = null)

class TypeScriptProjectInfoResponse(@JvmField val body: Body? = null) {
  /**
   * fileNames stays null when the answer carries no file list;
   * ProjectInfoRequestArgs.needFileNameList asks for one.
   */
  class Body(@JvmField val configFileName: String? = null, @JvmField val fileNames: Array<String>? = null)
}

/**
 * Unlike most answers here, this class has no body wrapper: its fields are read from the top level
 * of the object it is given.
 */
class TypeScriptQuickInfoResponse(
  @JvmField val kind: String? = null,
  @JvmField val kindModifiers: String? = null,
  @JvmField val displayString: String? = null,
  @JvmField val documentation: String? = null,
  @JvmField val start: TypeScriptResponseCommon.Location? = null,
  @JvmField val end: TypeScriptResponseCommon.Location? = null,
)

/**
 * selectedItemIndex indexes items and falls back to 0 when absent. That index points at no element
 * if items is null or empty.
 */
class TypeScriptSignatureHelpResponse(@JvmField val items: Array<SignatureHelpItem>? = null, @JvmField val selectedItemIndex: Int = 0) {
  class SignatureHelpItem(
    @JvmField val prefixDisplayParts: Array<TypeScriptResponseCommon.SymbolDisplayPart>? = null,
    @JvmField val suffixDisplayParts: Array<TypeScriptResponseCommon.SymbolDisplayPart>? = null,
    @JvmField val parameters: Array<Parameter>? = null,
  )

  class Parameter(@JvmField val name: String? = null, @JvmField val displayParts: Array<TypeScriptResponseCommon.SymbolDisplayPart>? = null,
                  @JvmField val isOptional: Boolean = false)
}

/**
 * position is the one-based point where the hint is placed. whitespaceBefore and whitespaceAfter
 * say whether padding goes around the text.
 */
class InlayHintItem(
  @JvmField val text: String = "",
  @JvmField val position: TypeScriptResponseCommon.Location? = null,
  @JvmField val kind: String? = null,
  @JvmField val whitespaceBefore: Boolean = false,
  @JvmField val whitespaceAfter: Boolean = false,
  /** The hint's text in parts when interactive hints are asked for (then [text] is empty). */
  @JvmField val displayParts: Array<TypeScriptResponseCommon.SymbolDisplayPart>? = null,
)
