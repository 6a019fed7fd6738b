// Stand-in for the AI plugin's local mode (models on this machine instead of the cloud): on when the system property
// llm.local.mode is true.
package com.intellij.ml.llm.core.providers

object LlmLocalModeManager {
  fun isLocalMode(): Boolean = System.getProperty("llm.local.mode").toBoolean()
}
