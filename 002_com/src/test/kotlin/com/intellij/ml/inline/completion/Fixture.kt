/*
 * Builds the inputs that the completion tests share. inlineRequest opens a fresh project in a new
 * temporary directory and puts a plain-text file and an editor over the same text, with the caret
 * at a chosen offset, then turns a direct-call event into an inline completion request. kit gives
 * a language kit with fixed settings and a chosen suggestion enricher. completionRequest joins the
 * two, so a test chooses only the text, the caret and the enricher and gets a request that the
 * pipeline and the analyzer can run. No two requests share a project.
 */
package com.intellij.ml.inline.completion

import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.extapi.psi.PsiFileBase
import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricher
import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.MLCompletionRequest
import com.intellij.ml.inline.completion.impl.kit.MLCompletionLanguageKit
import com.intellij.ml.inline.completion.impl.kit.MLCompletionLanguageSettings
import com.intellij.ml.inline.completion.impl.kit.MLCompletionMultilineSupporter
import com.intellij.ml.inline.completion.impl.kit.MLCompletionStringLiteralSupporter
import com.intellij.ml.inline.completion.impl.kit.MidLineInvocationPolicy
import com.intellij.ml.inline.completion.impl.kit.MultilinePolicyType
import com.intellij.ml.inline.completion.impl.relevance.FilterModelState
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.impl.PsiElementBase
import com.intellij.testFramework.LightVirtualFile
import java.nio.file.Files

/** A file of [text] with the caret at [caret], as the editor asks for a suggestion there. */
internal fun inlineRequest(text: String, caret: Int): InlineCompletionRequest {
  // A new project is opened on every call; the !! throws if the manager returns null instead of
  // letting the test go on without a project.
  val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("p002").toString())!!
  // The PSI file is built over a LightVirtualFile named a.txt that holds the same text as the
  // document, so the file and the editor show one content.
  val file = PsiFileBase(project, LightVirtualFile("a.txt", text), PlainTextLanguage.INSTANCE, PsiElementBase(text))
  // The offset is not checked here; callers pass values from 0 to text.length, e.g. 8 for the end
  // of "val x = ".
  val editor = EditorImpl(DocumentImpl(text), project).also { it.caretModel.primaryCaret.moveToOffset(caret) }
  // toRequest may return null, and the !! turns that into an exception.
  return InlineCompletionEvent.DirectCall(editor, file).toRequest()!!
}

/**
 * The enricher defaults to SuggestionEnricher.EMPTY; the pipeline tests pass one that reports
 * errors so they can drive the red-code policy.
 */
internal fun kit(enricher: SuggestionEnricher = SuggestionEnricher.EMPTY) = object : MLCompletionLanguageKit {
  // The settings are fixed values, so the tests' expectations about filtering and mid-line checks
  // hold under these settings and nothing else.
  override val languageSettings = object : MLCompletionLanguageSettings {
    override val filterModelState = FilterModelState.UseDefault
    override val multilinePolicy = MultilinePolicyType.SUITABLE
    override val minLengthForNotValuableFilter = 3
    override val muteFilters = false
    override val midLineInvocationPolicy = MidLineInvocationPolicy.STRICT
  }
  override val multilineSupporter = MLCompletionMultilineSupporter.ALWAYS
  override val stringLiteralSupporter = MLCompletionStringLiteralSupporter.EMPTY
  override val suggestionEnricher = enricher
}

internal fun completionRequest(text: String, caret: Int, kit: MLCompletionLanguageKit = kit()): MLCompletionRequest {
  // The parameters are built under a read action so that reading the editor and PSI happens under
  // the platform's read lock.
  val parameters = runReadAction { MLCompletionParameters.buildFrom(inlineRequest(text, caret), kit, PlainTextLanguage.INSTANCE) }
  // The anonymous subclass returns the same kit that buildFrom received, so the parameters and the
  // request never disagree about the language kit.
  return object : MLCompletionRequest(parameters) {
    override val languageKit = kit
  }
}
