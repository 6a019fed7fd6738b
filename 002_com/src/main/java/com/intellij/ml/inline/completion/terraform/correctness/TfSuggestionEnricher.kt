/*
 * Checks Terraform completion suggestions by inserting each one into a copy of the edited file and
 * running Terraform inspections on that copy. The base class receives the checkers, and this class
 * supplies how the copy is built.
 */
package com.intellij.ml.inline.completion.terraform.correctness

import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricherBase
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.PsiFileFactoryImpl
import org.intellij.terraform.config.TerraformFileType
import org.intellij.terraform.config.TerraformLanguage
import org.intellij.terraform.config.inspection.TfDuplicatedBlockPropertyInspection
import org.intellij.terraform.config.inspection.TfDuplicatedOutputInspection
import org.intellij.terraform.config.inspection.TfIncorrectVariableTypeInspection
import org.intellij.terraform.config.inspection.TfUnknownPropertyInspection
import org.intellij.terraform.hil.inspection.HILUnresolvedReferenceInspection

/**
 * Each checker wraps one inspection, covering duplicated block properties, duplicated outputs,
 * wrong variable types, unknown properties and unresolved HIL references.
 */
class TfSuggestionEnricher : SuggestionEnricherBase(
  listOf(
    TfInspectionBasedChecker(TfDuplicatedBlockPropertyInspection()),
    TfInspectionBasedChecker(TfDuplicatedOutputInspection()),
    TfInspectionBasedChecker(TfIncorrectVariableTypeInspection()),
    TfInspectionBasedChecker(TfUnknownPropertyInspection()),
    TfInspectionBasedChecker(HILUnresolvedReferenceInspection())
  )
) {
  /**
   * Set to true so the base also inspects injected PSI.
   */
  override val inspectInjectedPsi: Boolean = true
  override fun buildFileWithSuggestion(originalFile: PsiFile,
                                       suggestionOffset: Int,
                                       suggestion: String,
                                       suffix: String,
                                       matchedEnclosuresIndices: Set<Int>?): PsiFile {
    // One original character is replaced for each matched enclosure index, and none when the set
    // is null.
    val replacementLength = matchedEnclosuresIndices?.size ?: 0
    // For example, with offset 10 and two matched indices, original characters 10 and 11 are
    // dropped. A single space is placed between the suggestion and the rest of the text.
    val hclWithSuggestion = (originalFile.text.take(suggestionOffset) + suggestion + " " + originalFile.text.drop(suggestionOffset + replacementLength))
    val fileFactory = PsiFileFactoryImpl.getInstance(originalFile.project) as PsiFileFactoryImpl
    // The copy keeps the original file's name and is parsed as Terraform, so inspections see the
    // suggestion in its real context.
    return fileFactory.createFileFromText(originalFile.name, TerraformFileType, TerraformLanguage, TerraformLanguage,
                                          hclWithSuggestion, System.currentTimeMillis(), true, true)
  }
}
