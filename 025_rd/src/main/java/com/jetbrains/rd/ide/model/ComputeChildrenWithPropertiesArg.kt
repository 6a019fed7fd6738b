/*
 * A range of child indices and its marshaller, which writes the two ints in a fixed order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

/**
 * Argument of the call that computes a range of a value's children with their properties.
 */
data class ComputeChildrenWithPropertiesArg (
    val startIndex: Int,
    val count: Int
) {
    companion object : IMarshaller<ComputeChildrenWithPropertiesArg> {
        override val _type: KClass<ComputeChildrenWithPropertiesArg> = ComputeChildrenWithPropertiesArg::class
        override val id: RdId get() = RdId(-1467290355934735617L)

        /**
         * The first int is startIndex and the second is count; swapping them in either read or
         * write would shift the range silently, because both are plain ints.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = ComputeChildrenWithPropertiesArg(buffer.readInt(), buffer.readInt())

        /**
         * For example, startIndex 20 and count 10 go out as 20 and then 10.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ComputeChildrenWithPropertiesArg) {
            buffer.writeInt(value.startIndex)
            buffer.writeInt(value.count)
        }
    }
}
