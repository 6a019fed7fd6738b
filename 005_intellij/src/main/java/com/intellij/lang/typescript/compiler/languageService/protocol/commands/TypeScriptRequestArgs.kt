package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.openapi.vfs.VirtualFile

// The arguments of the requests the IDE sends to tsserver, serialized as tsserver's protocol names them.

open class TypeScriptFileObject : JSLanguageServiceObject {
  /**
   * A null file is sent as no file.
   */
  @JvmField var file: LocalFilePath? = null
}

open class TypeScriptFileWithConfigArgs : TypeScriptFileObject() {
  @JvmField var projectFileName: LocalFilePath? = null
}

/** A position in a file: one-based line and offset, as tsserver counts them. */
open class TypeScriptFileLocationRequestArgs : TypeScriptFileWithConfigArgs() {
  /**
   * Zero is not a valid one-based position. Callers must set line and offset before sending.
   */
  @JvmField var line: Int = 0
  @JvmField var offset: Int = 0
}

class TypeScriptOpenRequestArgs : TypeScriptFileWithConfigArgs() {
  @JvmField var fileContent: CharSequence? = null
}

class TypeScriptCompileFileArgs : TypeScriptFileWithConfigArgs() {
  @JvmField var forced: Boolean = false
  @JvmField var richResponse: Boolean = false
  @JvmField var contentRootForMacro: LocalFilePath? = null
  @JvmField var sourceRootForMacro: LocalFilePath? = null
}

class ProjectInfoRequestArgs : TypeScriptFileWithConfigArgs() {
  @JvmField var needFileNameList: Boolean = false
}

class TypeScriptInlayHintsRequestArgs : TypeScriptFileObject() {
  /**
   * With the defaults, start 0 and length 0 ask for an empty range.
   */
  @JvmField var start: Int = 0
  @JvmField var length: Int = 0
}

/**
 * The location comes from the inherited fields, which stay at 0 unless set.
 */
class CompletionDetailsRequestArgs(@JvmField val entryNames: List<String>) : TypeScriptFileLocationRequestArgs()

class SetCompilerOptionsForInferredProjectsArgs : JSLanguageServiceObject {
  @JvmField var options: Map<String, Any?>? = null
}

class ConfigureRequestArguments(@JvmField val hostInfo: String) : JSLanguageServiceObject {
  @JvmField var preferences: UserPreferences? = null
}

/** What tsserver is asked to include in inlay hints. */
data class UserPreferences(
  var includeInlayParameterNameHints: String? = null,
  var includeInlayParameterNameHintsWhenArgumentMatchesName: Boolean = false,
  var includeInlayFunctionParameterTypeHints: Boolean = false,
  var includeInlayVariableTypeHints: Boolean = false,
  var includeInlayVariableTypeHintsWhenTypeMatchesName: Boolean = false,
  var includeInlayPropertyDeclarationTypeHints: Boolean = false,
  var includeInlayFunctionLikeReturnTypeHints: Boolean = false,
  var includeInlayEnumMemberValueHints: Boolean = false,
  var interactiveInlayHints: Boolean = false,
)

class TypeScriptExternalProjectArgs(@JvmField val projectFileName: LocalFilePath) : JSLanguageServiceObject

/**
 * Replaces the whole text the server holds for a file: from line 1, offset 1 to the end of the old text
 * (its line count and the length of its last line), with the new text.
 */
class TypeScriptChangeRequestArgs private constructor(file: LocalFilePath?, @JvmField val endLine: Int, @JvmField val endOffset: Int,
                                                      @JvmField val insertString: CharSequence) : TypeScriptFileLocationRequestArgs() {
  init {
    this.file = file
    line = 1
    offset = 1
  }

  companion object {
    /**
     * Example: old text "ab\ncd" has length 5, 2 lines, and its last line starts at 3. That gives
     * endLine 2 and endOffset 5 - 3 + 1 = 3, one past the last character.
     */
    fun build(file: VirtualFile, newText: CharSequence, oldContentLength: Long, oldLineCount: Int, oldLastLineStartOffset: Int): TypeScriptChangeRequestArgs =
      TypeScriptChangeRequestArgs(com.intellij.lang.javascript.service.normalizedNameAndPath(file)?.let { LocalFilePath.asLocalFilePath(it) },
                                  oldLineCount, (oldContentLength - oldLastLineStartOffset).toInt() + 1, newText)
  }
}

class TypeScriptGeterrRequestArgs(@JvmField val files: List<LocalFilePath>, @JvmField val delay: Int) : JSLanguageServiceObject
