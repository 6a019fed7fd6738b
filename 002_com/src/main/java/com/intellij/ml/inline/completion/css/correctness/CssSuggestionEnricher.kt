/*
 * CSS enricher that adds cssTools to the shared CSS tools.
 */
package com.intellij.ml.inline.completion.css.correctness

import com.intellij.lang.css.CSSLanguage

class CssSuggestionEnricher : CssSuggestionEnricherBase(CSSLanguage.INSTANCE, cssTools)
