package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptResponseCommon
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptSignatureHelpResponse
import com.intellij.psi.PsiFile

/** Reads the service's answers into the plugin's terms. */
object TypeScriptLanguageServiceResponseParser {
  /** Each signature of a signature-help answer: its parameters (name, type after ':') and its return type (after the '):'). */
  @JvmStatic
  fun parseFunctions(response: TypeScriptSignatureHelpResponse, file: PsiFile): List<TypeScriptTypeParser.FunctionSignature> =
    response.items.orEmpty().map { item ->
      val parameters = item.parameters.orEmpty().map { parameter ->
        val text = join(parameter.displayParts)
        // The type is the text after the first ':' of the parameter's display: "x: number" gives
        // "number". No colon, or nothing after it, gives null.
        TypeScriptTypeParser.Parameter(parameter.name.orEmpty(), text.substringAfter(':', "").trim().ifEmpty { null }, parameter.isOptional)
      }
      // A suffix such as "): string" gives the return type "string". An empty suffix gives null.
      TypeScriptTypeParser.FunctionSignature(parameters, join(item.suffixDisplayParts).substringAfter(':', "").trim().ifEmpty { null })
    }

  /**
   * Null arrays and null texts join as empty.
   */
  private fun join(parts: Array<TypeScriptResponseCommon.SymbolDisplayPart>?): String = parts.orEmpty().joinToString("") { it.text.orEmpty() }
}
