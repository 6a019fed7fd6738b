// Stand-in for the full-line core's settings: on for each language a registered languageSupporter names, unless
// the system property full.line.disabled names it; the times after which a computation is silent (its result not
// shown) or aborted.
package org.jetbrains.completion.full.line.settings

import com.intellij.lang.Language
import com.intellij.openapi.extensions.ExtensionPointName
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

class FullLineSettings private constructor() {
  fun isEnabled(language: Language): Boolean =
    System.getProperty("full.line.disabled").orEmpty().split(',').none { it.equals(language.id, ignoreCase = true) } &&
      supporters.extensionList.any { it.javaClass.getField("language").get(it) == language.id }

  fun silentComputationAfter(): Duration = (System.getProperty("full.line.silent.after.ms")?.toLongOrNull() ?: 1000).milliseconds

  fun abortComputationAfter(): Duration = (System.getProperty("full.line.abort.after.ms")?.toLongOrNull() ?: 3000).milliseconds

  val isEnabledInIntegrationTest: Boolean get() = System.getProperty("full.line.enabled.in.integration.test").toBoolean()

  companion object {
    private val instance = FullLineSettings()
    private val supporters = ExtensionPointName<Any>("org.jetbrains.completion.full.line.languageSupporter")

    @JvmStatic
    fun getInstance(): FullLineSettings = instance
  }
}
