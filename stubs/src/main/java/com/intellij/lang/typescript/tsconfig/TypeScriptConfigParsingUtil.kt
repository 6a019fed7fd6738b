// Stand-in for the TypeScript plugin's helpers that read options of a parsed tsconfig-like JSON object.
package com.intellij.lang.typescript.tsconfig

import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral

object TypeScriptConfigParsingUtil {
  @JvmStatic
  fun getObjectOfProperty(jsonObject: JsonObject?, name: String): JsonObject? = jsonObject?.findProperty(name)?.value as? JsonObject

  @JvmStatic
  fun getStringOption(jsonObject: JsonObject?, name: String): String? = (jsonObject?.findProperty(name)?.value as? JsonStringLiteral)?.value
}
