/*
 * Resets a view by emptying its index-to-usage map and its session's usage list together.
 */
package com.jetbrains.rdserver.findUsages

import kotlinx.coroutines.CoroutineScope

internal class ClearUsages(val view: RdUsageView) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    view.usages.clear()
    view.usageSession.usages.items.clear()
  }
}
