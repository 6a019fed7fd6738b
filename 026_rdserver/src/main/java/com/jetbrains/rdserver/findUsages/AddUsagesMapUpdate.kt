/*
 * Turns a usage-to-protocol-value map into updates on the view: its session and its local lookup.
 */
package com.jetbrains.rdserver.findUsages

import com.intellij.usages.Usage
import com.jetbrains.rd.ide.model.RdUsageBase
import kotlinx.coroutines.CoroutineScope

internal class AddUsagesMapUpdate(
  val view: RdUsageView,
  val rdUsages: Map<Usage, RdUsageBase>,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // The converted usages go to the session as one batch
    view.usageSession.usages.items.add(rdUsages.values.toList())
    // Keys each usage by its protocol index so a sent item can be traced back; a repeated index
    // overwrites.
    view.usages.putAll(rdUsages.map { (usage, rdUsageBase) -> rdUsageBase.index to usage })
  }
}
