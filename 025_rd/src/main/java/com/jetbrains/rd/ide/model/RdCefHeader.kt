/*
 * A header name and value, with a serializer that writes the name and then the value.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.SerializationCtx

/**
 * One header of a browser request or response.
 */
data class RdCefHeader(val name: String, val value: String) {
    companion object : ISerializer<RdCefHeader> {
        /**
         * Reads the name first and the value second, mirroring write.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = RdCefHeader(buffer.readString(), buffer.readString())
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCefHeader) {
            buffer.writeString(value.name)
            buffer.writeString(value.value)
        }
    }
}
