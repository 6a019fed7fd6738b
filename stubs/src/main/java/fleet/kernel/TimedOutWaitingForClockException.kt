// Stand-in for the kernel's error: the local database did not reach a clock in time.
package fleet.kernel

import fleet.util.CompressedVectorClock

class TimedOutWaitingForClockException(val clock: CompressedVectorClock) : RuntimeException("Timed out waiting for $clock")
