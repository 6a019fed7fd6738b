package com.intellij.ml.llm.completion.cloud.kit.universal

import com.intellij.ml.llm.completion.cloud.CloudCompletionRequest
import com.intellij.openapi.components.Service

/** Which languages the code model knows: those it is sent by name (any other goes as OTHER). */
@Service
class MellumRouting {
  /**
   * Ids are lowercased first, so KOTLIN and kotlin both count as known.
   */
  fun isLanguageKnown(request: CloudCompletionRequest): Boolean =
    request.parameters.accurateLanguage.id.lowercase() in setOf("kotlin", "python", "java", "hcl-terraform", "jupyterpython")
}
