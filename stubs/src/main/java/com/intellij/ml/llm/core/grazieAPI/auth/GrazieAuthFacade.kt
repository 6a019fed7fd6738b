// Stand-in for the AI plugin's sign-in to the AI service. No account service is reachable here: no one is signed in.
package com.intellij.ml.llm.core.grazieAPI.auth

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@Service
class GrazieAuthFacade {
  val authState: StateFlow<GrazieAuthState> = MutableStateFlow(GrazieAuthState.NotAuthenticated)

  companion object {
    fun getInstance(): GrazieAuthFacade = service()
  }
}
