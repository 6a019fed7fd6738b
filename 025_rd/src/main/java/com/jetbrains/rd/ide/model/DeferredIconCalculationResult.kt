/*
 * Pairs the identity of a deferred icon with the computed icon and sends them over the wire.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

/**
 * A deferred icon once calculated: the identity it was promised under and the icon, or null.
 */
data class DeferredIconCalculationResult (
    val identity: Long,
    val icon: IconModel?
) {
    companion object : IMarshaller<DeferredIconCalculationResult> {
        override val _type: KClass<DeferredIconCalculationResult> = DeferredIconCalculationResult::class
        override val id: RdId get() = RdId(-817040335722185318L)

        /**
         * The icon goes through the polymorphic serializers, so its concrete IconModel subtype
         * must be registered on both sides.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) =
            DeferredIconCalculationResult(buffer.readLong(), ctx.serializers.readPolymorphic<IconModel?>(ctx, buffer))

        /**
         * The identity is written first, then the icon, in the order read expects.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DeferredIconCalculationResult) {
            buffer.writeLong(value.identity)
            ctx.serializers.writePolymorphic(ctx, buffer, value.icon)
        }
    }
}
