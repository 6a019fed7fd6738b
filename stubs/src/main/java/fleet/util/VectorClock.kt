// Stand-in for the kernel's vector clock: the last change seen of each replica.
package fleet.util

class VectorClock(val clock: Map<Int, Long>) {
  fun compressed(): CompressedVectorClock = CompressedVectorClock(clock.filterValues { it > 0 })
}
