package org.jetbrains.completion.full.line.language.supporters

import com.intellij.lang.Language

/** The supporter found for a language, with the language it was found for. */
class FullLineLanguageSupportHolder(val language: Language, val supporter: FullLineLanguageSupporter)

/** Which text formatter a supporter is asked for. */
enum class FormatterType { CODE, TEXT }
