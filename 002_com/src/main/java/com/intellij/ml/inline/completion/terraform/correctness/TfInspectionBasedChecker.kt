package com.intellij.ml.inline.completion.terraform.correctness

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.ml.inline.completion.features.correctness.InspectionBasedEnrichmentTool

/** Runs one Terraform inspection on the elements of the suggestion. */
internal class TfInspectionBasedChecker(inspection: LocalInspectionTool) : InspectionBasedEnrichmentTool(inspection)
