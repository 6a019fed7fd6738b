/*
 * An icon colour filter and its marshaller, which writes the colour int and then the flag.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

/**
 * Colour filter of an icon: the colour as ARGB and whether grey pixels stay grey.
 */
data class ColorFilterModel (
    val color: Int,
    val keepGray: Boolean
) {
    companion object : IMarshaller<ColorFilterModel> {
        override val _type: KClass<ColorFilterModel> = ColorFilterModel::class
        /**
         * The key this marshaller is registered under; the other side must use the same value.
         */
        override val id: RdId get() = RdId(-2264190473541270121L)

        /**
         * The int is read before the boolean, in the order write puts them.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = ColorFilterModel(buffer.readInt(), buffer.readBoolean())

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ColorFilterModel) {
            buffer.writeInt(value.color)
            buffer.writeBoolean(value.keepGray)
        }
    }
}
