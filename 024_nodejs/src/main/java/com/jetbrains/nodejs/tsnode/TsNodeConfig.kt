/*
 * Reads the module string from the compilerOptions object of a JSON config and resolves it to a
 * module target lazily, on first access. A missing option yields null.
 */
package com.jetbrains.nodejs.tsnode

import com.intellij.json.psi.JsonObject
import com.intellij.lang.javascript.config.JSModuleTarget
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigParsingUtil

internal class TsNodeConfig(jsonObject: JsonObject) {

  private val rawModule: String? = TypeScriptConfigParsingUtil.getStringOption(
    TypeScriptConfigParsingUtil.getObjectOfProperty(jsonObject, "compilerOptions"), "module")

  val module: JSModuleTarget? by lazy { if (rawModule != null) JSModuleTarget.resolveRawValue(rawModule) else null }
}
