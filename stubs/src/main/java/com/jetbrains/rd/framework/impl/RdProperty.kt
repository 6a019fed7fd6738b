// Stand-in for the protocol framework's property entity: a property with its value serializer.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

/**
 * Setting the value notifies only handlers in this process; the framework's bound property also
 * sends each change to the other side.
 */
class RdProperty<T>(defaultValue: T, val valueSerializer: ISerializer<T>) : RdBindableBase(), IProperty<T> by Property(defaultValue) {
  var optimizeNested = false
  var async = false

  override fun print(printer: PrettyPrinter) {
    super.print(printer)
    printer.print(" = ")
    value.print(printer)
  }

  override fun deepClone() = RdProperty(value, valueSerializer)

  companion object {
    /** The id, then the current value. */
    fun <T> read(ctx: SerializationCtx, buffer: AbstractBuffer, valueSerializer: ISerializer<T>): RdProperty<T> {
      val id = RdId.read(buffer)
      return RdProperty(valueSerializer.read(ctx, buffer), valueSerializer).withId(id)
    }

    fun <T> write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProperty<T>) {
      value.rdid.write(buffer)
      value.valueSerializer.write(ctx, buffer, value.value)
    }
  }
}
