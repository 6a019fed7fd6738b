package org.jetbrains.completion.full.line.language.supporters

import com.intellij.openapi.extensions.ExtensionPointName

/**
 * A full-line supporter registered as `org.jetbrains.completion.full.line.languageSupporter` for a `language` id; a
 * `parent` names the language whose model it shares.
 */
class FullLineLanguageSupporterEP {
  @JvmField var language: String? = null
  @JvmField var parent: String? = null
  @JvmField var implementationClass: String? = null

  /**
   * Built once per registration. A Kotlin object's INSTANCE is reused; otherwise the no-argument
   * constructor runs, even when it is private.
   */
  val instance: FullLineLanguageSupporter by lazy {
    // Loaded through this class's loader. Throws when implementationClass is null or names no
    // class.
    val cls = Class.forName(implementationClass, true, javaClass.classLoader)
    (cls.fields.firstOrNull { it.name == "INSTANCE" }?.get(null) ?: cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()) as FullLineLanguageSupporter
  }

  companion object {
    val EP_NAME: ExtensionPointName<FullLineLanguageSupporterEP> = ExtensionPointName("org.jetbrains.completion.full.line.languageSupporter")

    /** The registration of [languageId] that has a model of its own (no parent). */
    fun findWithModel(languageId: String): FullLineLanguageSupporterEP? =
      EP_NAME.extensionList.firstOrNull { it.language == languageId && it.parent == null }
  }
}
