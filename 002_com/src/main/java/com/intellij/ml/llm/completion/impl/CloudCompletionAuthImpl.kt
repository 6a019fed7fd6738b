/*
 * Answers cloud completion's questions about mode and login by forwarding each call to the core
 * LLM modules: whether local mode is on, whether the staging flag is set, whether the assistant is
 * allowed for a project, and the current auth state.
 */
package com.intellij.ml.llm.completion.impl

import com.intellij.fullLine.api.CloudCompletionAuthAPI
import com.intellij.ml.llm.core.grazieAPI.auth.GrazieAuthFacade
import com.intellij.ml.llm.core.grazieAPI.auth.GrazieAuthState
import com.intellij.ml.llm.core.grazieAPI.grazieIsStaging
import com.intellij.ml.llm.core.providers.LlmLocalModeManager
import com.intellij.openapi.project.Project
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.layout.predicate
import kotlinx.coroutines.CoroutineScope

object CloudCompletionAuthImpl : CloudCompletionAuthAPI {
  override fun isLocalMode(): Boolean = LlmLocalModeManager.isLocalMode()
  
  override fun isStaging(): Boolean = grazieIsStaging

  override fun isAssistantAllowed(project: Project?): Boolean = com.intellij.ml.llm.core.isAssistantAllowed(project)

  /**
   * Reads the auth state once, so the answer is a snapshot at call time.
   */
  override fun isAuthenticated(): Boolean =
    GrazieAuthFacade.getInstance().authState.value is GrazieAuthState.Authenticated
  
  /**
   * Returns a UI predicate that is true only while the auth state is Authenticated; the scope is
   * passed on to the predicate helper.
   */
  override fun isAuthenticatedPredicate(scope: CoroutineScope): ComponentPredicate =
    GrazieAuthFacade.getInstance().authState.predicate(scope) { it is GrazieAuthState.Authenticated }

}
