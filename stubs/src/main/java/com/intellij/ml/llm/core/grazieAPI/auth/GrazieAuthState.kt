// Stand-in for the AI plugin's sign-in state of the AI service.
package com.intellij.ml.llm.core.grazieAPI.auth

sealed interface GrazieAuthState {
  object Authenticated : GrazieAuthState
  object NotAuthenticated : GrazieAuthState
}
