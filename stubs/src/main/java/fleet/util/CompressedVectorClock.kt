// Stand-in for the kernel's vector clock in its sent form: the last change seen of each replica, as JSON.
package fleet.util

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

data class CompressedVectorClock(val clock: Map<Int, Long>) {
  companion object {
    private val map = MapSerializer(Int.serializer(), Long.serializer())

    fun serializer(): KSerializer<CompressedVectorClock> = object : KSerializer<CompressedVectorClock> {
      override val descriptor = map.descriptor
      override fun serialize(encoder: Encoder, value: CompressedVectorClock) = map.serialize(encoder, value.clock)
      override fun deserialize(decoder: Decoder) = CompressedVectorClock(map.deserialize(decoder))
    }
  }
}
