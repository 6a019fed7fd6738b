/*
 * Defers expanding a project view entry by integer id; any result from the binding is discarded.
 */
package com.jetbrains.rdserver.projectView

import kotlinx.coroutines.CoroutineScope

internal class ExpandByIdLambda(private val binding: BackendProjectViewPaneBinding, private val id: Int) {
  suspend operator fun invoke(scope: CoroutineScope) {
    binding.expandByIdSuspending(id)
  }
}
