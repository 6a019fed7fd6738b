package com.intellij.ml.inline.completion.features.correctness

import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.util.TextRange

/** A range of the shown suggestion (offsets in the document) and the attributes it is marked with. */
data class HighlightedRange(val absoluteLocation: TextRange, val attributes: TextAttributes)
