/*
 * Gives the completion API its coroutine scopes and branding. Both llmScope overloads delegate to
 * AIAssistantServiceScope, one with a project and one without.
 */
package com.intellij.ml.llm.completion.impl

import com.intellij.fullLine.api.CloudCompletionUtilsAPI
import com.intellij.ml.llm.core.AIAssistantBranding
import com.intellij.ml.llm.core.chat.services.AIAssistantServiceScope
import com.intellij.openapi.project.Project
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope

object CloudCompletionUtilsImpl : CloudCompletionUtilsAPI {
  override fun llmScope(): CoroutineScope {
    return AIAssistantServiceScope.getScope()
  }

  override fun llmScope(project: Project): CoroutineScope {
    return AIAssistantServiceScope.getScope(project)
  }

  /**
   * Both properties are computed on every access rather than stored, so they always reflect what
   * AIAssistantBranding returns at that moment.
   */
  override val pluginName: String
    get() = AIAssistantBranding.getName()

  override val pluginLogo16Colored: Icon
    get() = AIAssistantBranding.Logo16Colored
}
