/*
 * Sends the editor composite id as a single int; as a data class, two ids with the same value are
 * equal and hash alike, so it can key a map of composites.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

/**
 * Identity of the editors opened together on one file.
 */
data class RdFileEditorCompositeId (
    val value: Int
) {
    companion object : IMarshaller<RdFileEditorCompositeId> {
        override val _type: KClass<RdFileEditorCompositeId> = RdFileEditorCompositeId::class
        override val id: RdId get() = RdId(1632893617447410542L)

        /**
         * One int is read and one int is written, which keeps read and write symmetric.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = RdFileEditorCompositeId(buffer.readInt())

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileEditorCompositeId) = buffer.writeInt(value.value)
    }
}
