package com.jetbrains.rd.platform.codeWithMe.entrycache

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay
import kotlin.time.Duration

/** The time format of the cache's log lines. */
val TIME_DATE_TIME_FORMATTER: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss.SSS")

/** Wire entries by id with the time they were put; each lives for [expiry] while [lifetime] is alive. */
class WireEntryCache(val lifetime: Lifetime, val expiry: Duration) {
  // Each value is the entry and the time it was put, in epoch milliseconds, as runStatic compares
  // them.
  val entries = ConcurrentHashMap<Long, Pair<Any, Long>>()
}

/**
 * The sweep period equals the expiry.
 */
fun delayOf(cache: WireEntryCache): Duration = cache.expiry

/** Drops the entries older than [expiry], once per [expiry], while [lifetime] is alive. */
suspend fun runStatic(cache: WireEntryCache, lifetime: Lifetime, expiry: Duration) {
  while (lifetime.isAlive) {
    delay(expiry)
    // Sweeps run once per expiry, so an entry lives between one and two expiries. With 30 s, one
    // put just after a sweep goes at the second sweep after it, 60 s later.
    val oldest = System.currentTimeMillis() - expiry.inWholeMilliseconds
    cache.entries.values.removeIf { it.second < oldest }
  }
}
