/*
 * Asks the TypeScript service for the definitions at one file location and returns their file
 * spans. The raw JSON element of the answer is decoded with the service's Gson.
 */
package com.intellij.lang.typescript.compiler

import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptDefinitionAndBoundSpanCommand
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileLocationRequestArgs
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDefinitionAndBoundSpanResponse
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptResponseCommon

internal suspend fun TypeScriptCompilerService.getDeclarationResult(
  args: TypeScriptFileLocationRequestArgs,
): Array<TypeScriptResponseCommon.FileSpan>? {
  // No answer, no body and no definitions each end in a null return, so callers cannot tell these
  // cases apart.
  return sendCommand(TypeScriptDefinitionAndBoundSpanCommand(args))?.answer?.let { commandResult ->
    val gson = JSLanguageServiceUtil.getGson(this)
    val commandAnswer = gson.fromJson(commandResult.element, TypeScriptDefinitionAndBoundSpanResponse::class.java)
    commandAnswer.body?.definitions
  }
}
