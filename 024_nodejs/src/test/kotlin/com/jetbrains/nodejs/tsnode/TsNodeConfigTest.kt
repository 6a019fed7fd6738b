/*
 * Builds ts-node configs from in-memory JSON with a compilerOptions object and checks how
 * TsNodeConfig.module maps the "module" option to a JSModuleTarget.
 */
package com.jetbrains.nodejs.tsnode

import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.lang.javascript.config.JSModuleTarget
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class TsNodeConfigTest {
  private fun config(vararg compilerOptions: JsonProperty) = TsNodeConfig(JsonObject(listOf(JsonProperty("compilerOptions", JsonObject(compilerOptions.toList())))))

  @Test
  fun `the module option gives the target, null when absent or not a string`() {
    // Matching ignores case, so "CommonJS" gives COMMONJS; the cases below give null when the
    // option is not a string or when module or compilerOptions is missing.
    assertEquals(JSModuleTarget.COMMONJS, config(JsonProperty("module", JsonStringLiteral("CommonJS"))).module)
    assertEquals(JSModuleTarget.NODE, config(JsonProperty("module", JsonStringLiteral("nodenext"))).module)
    assertNull(config(JsonProperty("target", JsonStringLiteral("es5"))).module)
    assertNull(config(JsonProperty("module", JsonObject(emptyList()))).module)
    assertNull(TsNodeConfig(JsonObject(emptyList())).module)
  }
}
