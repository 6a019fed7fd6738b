// Stand-in for the kernel's access to the database bound to this thread, and the wait until it reaches a clock.
package fleet.kernel

import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.DbContext
import fleet.util.CompressedVectorClock
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.seconds

fun db(): DB = DbContext.current ?: error("No database is bound")

/** Waits until the bound database has seen every change of this clock; 5 s at most. */
suspend fun CompressedVectorClock.await() {
  withTimeoutOrNull(5.seconds) {
    while (clock.any { (replica, seen) -> (db().clock.clock[replica] ?: 0) < seen }) delay(10)
  } ?: throw TimedOutWaitingForClockException(this)
}
