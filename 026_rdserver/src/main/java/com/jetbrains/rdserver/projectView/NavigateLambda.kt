/*
 * Keeps a navigation request with its binding so a later suspending call asks the project view to
 * perform it.
 */
package com.jetbrains.rdserver.projectView

import com.jetbrains.codeWithMe.model.RdProjectViewNavigation
import kotlinx.coroutines.CoroutineScope

internal class NavigateLambda(private val binding: BackendProjectViewPaneBinding, private val navigationRequest: RdProjectViewNavigation) {
  suspend operator fun invoke(scope: CoroutineScope) {
    binding.navigateSuspending(navigationRequest)
  }
}
