package com.intellij.ml.inline.completion.sass.correctness

import com.intellij.ml.inline.completion.features.correctness.EnrichmentTool
import com.intellij.ml.inline.completion.features.correctness.InspectionBasedEnrichmentTool
import org.jetbrains.plugins.scss.inspections.SassScssUnresolvedVariableInspection

/** The checks of Sass and SCSS: variables that are declared nowhere. */
val sassScssTools: List<EnrichmentTool> = listOf(InspectionBasedEnrichmentTool(SassScssUnresolvedVariableInspection()))
