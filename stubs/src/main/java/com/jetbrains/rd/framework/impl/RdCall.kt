// Stand-in for the protocol framework's call entity: its request and response serializers and its id.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId

class RdCall<TReq, TRes>(val requestSzr: ISerializer<TReq>, val responseSzr: ISerializer<TRes>) : RdBindableBase() {
  var async = false

  override fun deepClone() = RdCall(requestSzr, responseSzr)

  companion object {
    fun <TReq, TRes> read(ctx: SerializationCtx, buffer: AbstractBuffer, requestSzr: ISerializer<TReq>, responseSzr: ISerializer<TRes>) =
      RdCall(requestSzr, responseSzr).withId(RdId.read(buffer))
    fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCall<*, *>) = value.rdid.write(buffer)
  }
}
