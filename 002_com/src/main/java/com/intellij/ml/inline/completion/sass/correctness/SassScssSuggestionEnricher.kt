/*
 * Wires the shared CSS suggestion enricher base to the Sass/SCSS tool set for a given language.
 */
package com.intellij.ml.inline.completion.sass.correctness

import com.intellij.lang.Language
import com.intellij.ml.inline.completion.css.correctness.CssSuggestionEnricherBase

class SassScssSuggestionEnricher(language: Language) : CssSuggestionEnricherBase(language, sassScssTools)
