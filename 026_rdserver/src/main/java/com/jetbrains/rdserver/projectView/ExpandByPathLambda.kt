/*
 * Defers expanding the project view by path string and hands back the binding's Int result.
 */
package com.jetbrains.rdserver.projectView

import kotlinx.coroutines.CoroutineScope

internal class ExpandByPathLambda(private val binding: BackendProjectViewPaneBinding, private val path: String) {
  suspend operator fun invoke(scope: CoroutineScope): Int {
    return binding.expandByPathSuspending(path)
  }
}
