// Stand-in for the AI plugin's coroutine scopes: one of the application, one of each project, cancelled with it.
package com.intellij.ml.llm.core.chat.services

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.APP, Service.Level.PROJECT)
class AIAssistantServiceScope(val scope: CoroutineScope) {
  companion object {
    fun getScope(): CoroutineScope = service<AIAssistantServiceScope>().scope
    fun getScope(project: Project): CoroutineScope = project.service<AIAssistantServiceScope>().scope
  }
}
