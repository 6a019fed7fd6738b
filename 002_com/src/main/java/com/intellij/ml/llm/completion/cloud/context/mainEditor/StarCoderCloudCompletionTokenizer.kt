/*
 * Adapts a StarCoder encoder to the cloud completion tokenizer, forwarding every TextEncoder
 * member to it by delegation.
 */
package com.intellij.ml.llm.completion.cloud.context.mainEditor

import ai.grazie.model.nlp.encoder.TextEncoder
import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder

class StarCoderCloudCompletionTokenizer(private val encoder: StarCoderTextEncoder) : CloudCompletionTokenizer, TextEncoder by encoder {
  override fun count(line: String): Int = encoder.count(line)
}
