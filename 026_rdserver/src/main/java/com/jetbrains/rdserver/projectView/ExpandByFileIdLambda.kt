/*
 * Holds a binding and file id so a later suspending call expands that entry in the project view.
 */
package com.jetbrains.rdserver.projectView

import com.jetbrains.rd.ide.model.RdFileId
import kotlinx.coroutines.CoroutineScope

internal class ExpandByFileIdLambda(private val binding: BackendProjectViewPaneBinding, private val path: RdFileId) {
  suspend operator fun invoke(scope: CoroutineScope): Int {
    return binding.expandByIdSuspending(path)
  }
}
