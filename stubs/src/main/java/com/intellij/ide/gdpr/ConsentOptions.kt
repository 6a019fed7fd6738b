// Stand-in for the host platform's consents of the user, held in memory: the usage-statistics consent starts not given.
package com.intellij.ide.gdpr

import java.util.concurrent.ConcurrentHashMap

class ConsentOptions private constructor() {
  private val consents = ConcurrentHashMap<String, Consent>().apply {
    put(USAGE_STATS, Consent(USAGE_STATS, "Usage statistics", "Send anonymous statistics of how features are used.", false))
  }

  /** The usage-statistics consent as it stands; null if the product has none. */
  val defaultUsageStatsConsent: Consent? get() = consents[USAGE_STATS]

  fun setConsents(changed: Collection<Consent>) = changed.forEach { consents[it.id] = it }

  companion object {
    private const val USAGE_STATS = "rsch.send.usage.stat"
    private val instance = ConsentOptions()

    @JvmStatic
    fun getInstance(): ConsentOptions = instance
  }
}
