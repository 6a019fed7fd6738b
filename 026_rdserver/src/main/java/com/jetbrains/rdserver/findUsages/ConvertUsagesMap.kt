/*
 * Converts IDE usages into a map from each usage to the protocol value the view builds for it.
 */
package com.jetbrains.rdserver.findUsages

import com.intellij.usages.Usage
import com.jetbrains.rd.ide.model.RdUsageBase
import kotlinx.coroutines.CoroutineScope

internal class ConvertUsagesMap(
  val newUsages: Collection<Usage>,
  val view: RdUsageView
) : suspend (CoroutineScope) -> Map<Usage, RdUsageBase> {

  override suspend fun invoke(scope: CoroutineScope): Map<Usage, RdUsageBase> =
    newUsages.associateWith { usage -> view.convertUsage(usage) }
}
