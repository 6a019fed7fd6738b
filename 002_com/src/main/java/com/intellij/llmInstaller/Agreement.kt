package com.intellij.llmInstaller

import com.intellij.ide.util.PropertiesComponent

/** Whether the user accepted the AI privacy policy, kept by document name. */
object Agreement {
  fun getDocumentName(): String = "ai.privacy.policy"

  /**
   * Stored under a key per document name; false until it is set.
   */
  fun isAiPrivacyPolicyAccepted(documentName: String): Boolean =
    PropertiesComponent.getInstance().getBoolean("llm.installer.accepted.$documentName", false)
}
