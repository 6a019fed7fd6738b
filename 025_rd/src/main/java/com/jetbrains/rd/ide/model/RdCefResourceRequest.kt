/*
 * A resource request wraps a browser request and an optional frame. Its serializer writes the
 * request first, then the frame, which is wrapped so that it can be absent.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable

/**
 * A resource the browser asks for, from the frame that asks, if any.
 */
data class RdCefResourceRequest(val request: RdCefRequest, val frame: RdCefFrame?) {
    companion object : ISerializer<RdCefResourceRequest> {
        /**
         * Reads the request, then the nullable frame, which comes back as null when none was sent.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) =
            RdCefResourceRequest(RdCefRequest.read(ctx, buffer), buffer.readNullable { RdCefFrame.read(ctx, buffer) })
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCefResourceRequest) {
            RdCefRequest.write(ctx, buffer, value.request)
            // The frame is written only through writeNullable, so a null frame still keeps the
            // stream readable.
            buffer.writeNullable(value.frame) { RdCefFrame.write(ctx, buffer, it) }
        }
    }
}
