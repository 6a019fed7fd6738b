package com.intellij.ml.inline.completion.css.correctness

import com.intellij.ml.inline.completion.features.correctness.EnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.InspectionBasedEnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.SyntaxErrorEnrichmentTool
import com.intellij.psi.css.inspections.invalid.CssUnresolvedCustomPropertyInspection

/** The checks of every style-sheet language: its parse errors. */
val commonTools: List<EnrichmentTool> = listOf(SyntaxErrorEnrichmentTool { "CSS_SYNTAX_ERROR" })

/** The checks of plain CSS: custom properties that are declared nowhere. */
val cssTools: List<EnrichmentTool> = listOf(InspectionBasedEnrichmentTool(CssUnresolvedCustomPropertyInspection()))
