// Stand-in for the native QUIC binding's send info, filled by the library in the memory it is given.
package com.jetbrains.quiche.stubs

import com.sun.jna.Pointer
import com.sun.jna.Structure

@Suppress("ClassName")
@Structure.FieldOrder("data")
class quiche_send_info(memory: Pointer) : Structure(memory) {
  @JvmField var data = ByteArray(512)
}
