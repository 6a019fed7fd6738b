/*
 * Builds the XML completion pipeline for one request from its parameters. The transformers list
 * runs the already-closed-tag trim before the bracket trim. A filter bound to the '>' character
 * and to the same parameters is added as well.
 */
package com.intellij.ml.inline.completion.web.xml

import com.intellij.ml.inline.completion.impl.MLCompletionParameters
import com.intellij.ml.inline.completion.impl.postprocessing.MLCompletionPipelineConfiguration
import com.intellij.ml.inline.completion.impl.postprocessing.MLCompletionPipelineConfigurator

object XmlPipelineConfigurator : MLCompletionPipelineConfigurator {

  override fun configure(parameters: MLCompletionParameters): MLCompletionPipelineConfiguration {
    // The first transformer is created per request because it depends on this file, document and
    // caret offset.
    val transformers = listOf(
      TrimAlreadyClosingTagPartTransformer(parameters.file, parameters.editor.document, parameters.offset),
      XmlTrimBracketsTransformer,
    )

    return MLCompletionPipelineConfiguration(transformers, listOf(XmlValuableCharacterAfterCaretFilter(listOf('>'), parameters)))
  }
}
