/*
 * A request made up of the URL, the method and its headers, with a serializer that writes these in
 * that order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList

/**
 * A request the frontend's browser makes, as the backend is to answer it.
 */
data class RdCefRequest(val url: String, val method: String, val headers: List<RdCefHeader>) {
    companion object : ISerializer<RdCefRequest> {
        /**
         * The two strings are read URL first, then method; the headers follow as a list, each read
         * through RdCefHeader.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) =
            RdCefRequest(buffer.readString(), buffer.readString(), buffer.readList { RdCefHeader.read(ctx, buffer) })
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCefRequest) {
            buffer.writeString(value.url)
            buffer.writeString(value.method)
            // The headers keep their order; each one is written by RdCefHeader.
            buffer.writeList(value.headers) { RdCefHeader.write(ctx, buffer, it) }
        }
    }
}
