/*
 * Counts protocol traffic in one overall counter and, outside Simple mode, under each entity id
 * and in the tracker resolved for that id. Trackers are attached to ids by getOrCreateTracker and
 * inherited by descendants: findTracker walks parents through the model and caches what it finds
 * in trackerMap. Registered wireables supply location strings, and a scheduled task updates every
 * counter once a second until the lifetime ends.
 */
package com.jetbrains.rd.platform.codeWithMe.protocol.wire

import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.rd.framework.IRdDynamic
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.IRdWireable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.protocol.DelegatedRdWireable
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.platform.codeWithMe.protocol.stats.counter.TrafficCounter
import com.jetbrains.rd.platform.codeWithMe.events.ProtocolModel
import java.util.Optional
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

class Platform(lifetime: Lifetime, private val model: ProtocolModel) : WireRegistryApi {

  /**
   * Registered entities, each removed when its registration lifetime terminates; applyMode reads
   * them to rebuild locations.
   */
  private val wireables = ConcurrentHashMap<RdId, IRdWireable>()
  private val traffic = TrafficCounter()

  private var mode : ConnectionMode = ConnectionMode.Simple
  private val trackers = ConcurrentHashMap<RdId, TrafficCounter>()

  private val locations = ConcurrentHashMap<RdId, String>()

  private fun applyMode(value: ConnectionMode) {
    // A real change discards all per-id counters, resolved trackers and locations; entering
    // PerEntity refills locations from every registered wireable.
    if (mode == value) return
    mode = value
    trackers.clear()
    trackerMap.set(emptyMap())
    locations.clear()
    if (value == ConnectionMode.PerEntity)
      wireables.forEach { (id, w) -> locations[id] = w.location.toString() }
  }

  override val statistics: TrafficCounter get() = traffic
  override var _mode: ConnectionMode
    get() = mode
    set(mode) = applyMode(mode)

  override fun getTracker(rdId: Long): TrafficCounter? = trackers[RdId(rdId)]

  override fun getOrCreateTracker(rdId: Long) : TrafficCounter {
    val counter = TrafficCounter()
    while (true) {
      val oldTrackers = trackerMap.get()
      // an id that has its own tracker keeps it (not one it only resolved from a tracked ancestor)
      val existing = oldTrackers[RdId(rdId)]?.orElse(null)
      // A cached tracker identical to the parent's resolved one was only inherited, so a new one
      // is installed; findTracker may update trackerMap itself, failing the compare-and-set below
      // and repeating the loop.
      if (existing != null && existing !== model.tryGetById(RdId(rdId)).asBindable()?.parent.asBindable()?.let { findTracker(it.rdid.hash) })
        return existing
      // cached empty lookups are dropped so they get resolved again against the new tracker
      val newTrackers = (oldTrackers.filter { it.value.isPresent }) + (RdId(rdId) to Optional.of(counter))
      if (trackerMap.compareAndSet(oldTrackers, newTrackers))
        return counter
    }
  }

  override fun getRdIds(): Array<RdId> = trackers.keys.toTypedArray()

  override fun getLocation(rdId: Long): String? = locations[RdId(rdId)]

  override fun addSent(id: Long, numBytes: Long) {
    statistics.addSent(numBytes)

    // In Simple mode only the overall counter grows; otherwise 100 bytes for a child of a tracked
    // parent add 100 to the child's counter and 100 to the parent's tracker.
    if (mode == ConnectionMode.Simple) return
    val rdid = RdId(id)
    val counter = trackers.getOrPut(rdid) { TrafficCounter() }
    counter.addSent(numBytes)
    findTracker(id)?.addSent(numBytes)
  }

  override fun addReceived(id: Long, numBytes: Long) {
    statistics.addReceived(numBytes)

    if (mode == ConnectionMode.Simple) return
    val rdid = RdId(id)
    val counter = trackers.getOrPut(rdid) { TrafficCounter() }
    counter.addReceived(numBytes)
    findTracker(id)?.addReceived(numBytes)
  }

  override fun register(lifetime: Lifetime, entity: IRdWireable) {
      if (!lifetime.isAlive) return
      val rdid = entity.rdid
      wireables[rdid] = entity
      lifetime.onTermination {
        wireables.remove(rdid)
      }
      if (mode != ConnectionMode.Simple)
        locations[rdid] = entity.location.toString()
  }

  // Tracker resolved for an entity id; an empty Optional caches that no tracked ancestor exists
  private val trackerMap = AtomicReference(mapOf<RdId, Optional<TrafficCounter>>())


  // Looks up the tracker of the entity or of its nearest tracked ancestor and caches the result
  private fun findTracker(rdId: Long) : TrafficCounter? {
    val prevMap = trackerMap.get()
    prevMap[RdId(rdId)]?.let { return it.orElse(null) }

    // The walk starts at the entity itself, then climbs parents; with parent P mapped to tracker
    // T, the id is cached as T.
    var current = model.tryGetById(RdId(rdId)).asBindable()
    while (current != null) {
      prevMap[current.rdid]?.let {
        val newMap = prevMap + (RdId(rdId) to it)
        if (trackerMap.compareAndSet(prevMap, newMap))
          return it.orElse(null)
        return findTracker(rdId) // retry on race
      }
      current = current.parent.asBindable()
    }

    // No tracked ancestor exists, so an empty Optional is cached; if the compare-and-set fails,
    // the result simply isn't cached.
    val newMap = prevMap + (RdId(rdId) to Optional.empty<TrafficCounter>())
    trackerMap.compareAndSet(prevMap, newMap)
    return null
  }


  private fun updateCounters() {
    statistics.update()
    trackers.values.forEach { it.update() }
    // Many ids can resolve to one tracker, so toSet makes each update only once per tick.
    trackerMap.get().values.mapNotNull { it.orElse(null) }.toSet().forEach { it.update() }
  }

  /**
   * Unwraps delegating wireables so the parent chain is followed on the underlying bindable.
   */
  private fun IRdDynamic?.asBindable(): RdBindableBase? =
    if (this is DelegatedRdWireable) delegate as? RdBindableBase else this as? RdBindableBase

  init {
    // Runs at once, then one second after each run ends, until the lifetime's termination cancels
    // it.
    val future = AppExecutorUtil.getAppScheduledExecutorService().scheduleWithFixedDelay(this::updateCounters, 0, 1, TimeUnit.SECONDS)
    lifetime.onTermination { future.cancel(false) }
  }

}
