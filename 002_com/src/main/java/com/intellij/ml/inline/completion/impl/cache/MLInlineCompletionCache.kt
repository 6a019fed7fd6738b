/*
 * Keeps, for each place a proposal was asked for, the raw proposals the model gave and the single
 * analyzed proposal the pipeline chose, in two maps that drop their least recently used key once
 * they hold more than capacity keys. Every read and write locks on the cache object. Each write
 * then tells the controller, which the constructor registers the cache with, so the diagnostics
 * window can refresh.
 */
package com.intellij.ml.inline.completion.impl.cache

import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal

/**
 * The proposals a provider keeps by the place they were asked for: raw ones as the model gave them, and the analyzed
 * one the pipeline chose. Each part keeps its newest [capacity] keys.
 */
class MLInlineCompletionCache(private val capacity: Int = 50) {
  /**
   * Each key holds a list, and addRaw only appends, so the same proposal added twice under one key
   * is kept twice.
   */
  private val raw = lruMap<LightweightCacheKey, MutableList<RawMLCompletionProposal>>()
  private val analyzed = lruMap<LightweightCacheKey, AnalyzedMLCompletionProposal>()

  init {
    MLInlineCompletionCacheController.register(this)
  }

  /**
   * The list is copied under the lock, so later additions don't show through. An unknown key gives
   * an empty list. The read also moves the key to the newest end of the order, which is why reads
   * take the lock too.
   */
  fun getCachedRaw(key: LightweightCacheKey): List<RawMLCompletionProposal> = synchronized(this) { raw[key]?.toList().orEmpty() }

  fun addRaw(key: LightweightCacheKey, proposal: RawMLCompletionProposal) {
    // Inserting a new key may evict the least recently used one. The change event is sent outside
    // the lock.
    synchronized(this) { raw.getOrPut(key) { mutableListOf() }.add(proposal) }
    MLInlineCompletionCacheController.changed()
  }

  fun getAnalyzed(key: LightweightCacheKey): AnalyzedMLCompletionProposal? = synchronized(this) { analyzed[key] }

  fun cacheAnalyzed(key: LightweightCacheKey, proposal: AnalyzedMLCompletionProposal) {
    synchronized(this) { analyzed[key] = proposal }
    MLInlineCompletionCacheController.changed()
  }

  internal val rawItems: List<Pair<LightweightCacheKey, RawMLCompletionProposal>>
    get() = synchronized(this) { raw.flatMap { (key, proposals) -> proposals.map { key to it } } }

  internal val analyzedItems: List<Pair<LightweightCacheKey, AnalyzedMLCompletionProposal>>
    get() = synchronized(this) { analyzed.toList() }

  fun invalidate() {
    synchronized(this) {
      raw.clear()
      analyzed.clear()
    }
  }

  /**
   * Access order (true) makes reads count as use. removeEldestEntry runs after each insert, so
   * with capacity 50 the 51st key evicts the one least recently read or written.
   */
  private fun <K, V> lruMap(): MutableMap<K, V> = object : LinkedHashMap<K, V>(16, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean = size > capacity
  }
}
