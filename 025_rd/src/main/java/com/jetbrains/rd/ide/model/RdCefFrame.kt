/*
 * A frame id and the serializer for it, which reads and writes a single string.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.SerializationCtx

/**
 * A frame of a browser page, by its id.
 */
data class RdCefFrame(val id: String) {
    companion object : ISerializer<RdCefFrame> {
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = RdCefFrame(buffer.readString())
        /**
         * Writes only the id, as one string, matching read above.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCefFrame) = buffer.writeString(value.id)
    }
}
