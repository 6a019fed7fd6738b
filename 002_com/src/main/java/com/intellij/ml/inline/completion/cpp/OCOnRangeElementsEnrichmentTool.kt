package com.intellij.ml.inline.completion.cpp

import com.intellij.ml.inline.completion.features.correctness.SyntaxErrorEnrichmentTool

/** Reports the parse errors among the elements of the suggestion's range. */
class OCOnRangeElementsEnrichmentTool : SyntaxErrorEnrichmentTool({ "OC_SYNTAX_ERROR" })
