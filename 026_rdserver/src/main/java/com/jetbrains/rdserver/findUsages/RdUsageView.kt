package com.jetbrains.rdserver.findUsages

import com.intellij.usages.Usage
import com.jetbrains.rd.ide.model.RdUsageBase
import com.jetbrains.rd.ide.model.RdUsageSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The backend of a find-usages view shown to a client: numbers each usage found, sends it in [usageSession], and keeps
 * the usage under its number for the client's requests. The updates run one after another in [scope].
 */
class RdUsageView(private val scope: CoroutineScope) {
  val usageSession = RdUsageSession()
  val usages = LinkedHashMap<Int, Usage>()
  /**
   * Numbers start at 0 and are never reused, not even after clear().
   */
  private var nextIndex = 0
  /**
   * Updates hold this lock while they run, so they never run concurrently.
   */
  private val updates = Mutex()

  /**
   * Each call takes the next number, so three usages get 0, 1 and 2.
   */
  fun convertUsage(usage: Usage): RdUsageBase = RdUsageBase(nextIndex++, usage.plainText)

  fun appendUsages(newUsages: Collection<Usage>) = update { AddUsagesMapUpdate(this, ConvertUsagesMap(newUsages, this)(it))(it) }

  fun clear() = update { ClearUsages(this)(it) }

  /**
   * Returns the launched Job at once, and the caller is not blocked.
   */
  private fun update(body: suspend (CoroutineScope) -> Unit) = scope.launch { updates.withLock { body(this) } }
}
