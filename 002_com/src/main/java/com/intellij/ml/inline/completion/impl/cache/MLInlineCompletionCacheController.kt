/*
 * Gathers every cache that registers on creation into a shared list for the diagnostics window. It
 * exposes their items flattened into one list, and sends change events through one dispatcher,
 * both after a cache's writes and after a reset.
 */
package com.intellij.ml.inline.completion.impl.cache

import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.util.EventDispatcher
import java.util.EventListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * All the caches of the providers, for the diagnostics window: their items, a reset, and a listener told of changes.
 */
class MLInlineCompletionCacheController {
  companion object {
    fun interface Listener : EventListener {
      fun onChange()
    }

    val dispatcher: EventDispatcher<Listener> = EventDispatcher.create(Listener::class.java)

    /**
     * A copy-on-write list lets caches register from any thread while the flatMap getters iterate
     * a stable snapshot.
     */
    private val caches = CopyOnWriteArrayList<MLInlineCompletionCache>()

    internal fun register(cache: MLInlineCompletionCache) {
      caches += cache
    }

    internal fun changed() = dispatcher.multicaster.onChange()

    val allRawCacheItems: List<Pair<LightweightCacheKey, RawMLCompletionProposal>> get() = caches.flatMap { it.rawItems }

    val allAnalyzedCacheItems: List<Pair<LightweightCacheKey, AnalyzedMLCompletionProposal>> get() = caches.flatMap { it.analyzedItems }

    /**
     * The caches don't notify when cleared, so listeners get one change event here after all of
     * them are empty.
     */
    fun invalidateAllCaches() {
      caches.forEach { it.invalidate() }
      changed()
    }
  }
}
