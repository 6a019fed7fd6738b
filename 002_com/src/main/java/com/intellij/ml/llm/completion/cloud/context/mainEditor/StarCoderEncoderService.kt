package com.intellij.ml.llm.completion.cloud.context.mainEditor

import ai.grazie.nlp.encoder.starcoder.StarCoderTextEncoder
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

/** The code model's encoder, made on first use and kept for the application's life. */
@Service
class StarCoderEncoderService {
  /**
   * Built on the first getOrLoad, then shared; lazy builds it only once across threads.
   */
  private val encoder by lazy { StarCoderTextEncoder() }

  fun getOrLoad(): StarCoderTextEncoder = encoder

  companion object {
    fun getInstance(): StarCoderEncoderService = service()
  }
}
