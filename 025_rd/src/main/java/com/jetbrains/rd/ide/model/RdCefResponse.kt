/*
 * Carries a browser resource response between the two sides: status, error code, status text, MIME
 * type, headers, declared length and redirect, plus an RdCall through which the body is pulled.
 * The companion serializer writes the fields in one fixed order and reads them back in that same
 * order. Headers go through RdCefHeader's own serializer, and the call goes last as its identity.
 * Changing the order on one side without the other would make the peer read wrong values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The backend's response to a browser resource request; its body is asked for chunk by chunk through [nextDataChunk]
 * (at most the given number of bytes; fewer mark the end).
 */
class RdCefResponse(
    val status: Int,
    val errorCode: Int,
    val statusText: String,
    val mimeType: String,
    val headers: List<RdCefHeader>,
    val length: Int,
    val redirectUrl: String,
    val nextDataChunk: RdCall<Int, ByteArray> = RdCall(FrameworkMarshallers.Int, FrameworkMarshallers.ByteArray)
) : IPrintable {
    /**
     * Prints every field except nextDataChunk, which is a call and has no value to show.
     */
    override fun print(printer: PrettyPrinter) {
        printer.print("RdCefResponse (status = $status, errorCode = $errorCode, statusText = \"$statusText\", mimeType = \"$mimeType\", " +
                      "headers = $headers, length = $length, redirectUrl = \"$redirectUrl\")")
    }

    companion object : ISerializer<RdCefResponse> {
        /**
         * Kotlin evaluates arguments left to right, so the reads happen in constructor order, and
         * that order must stay the one write uses.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = RdCefResponse(
            buffer.readInt(), buffer.readInt(), buffer.readString(), buffer.readString(), buffer.readList { RdCefHeader.read(ctx, buffer) },
            buffer.readInt(), buffer.readString(), RdCall.read(ctx, buffer, FrameworkMarshallers.Int, FrameworkMarshallers.ByteArray))
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdCefResponse) {
            buffer.writeInt(value.status)
            buffer.writeInt(value.errorCode)
            buffer.writeString(value.statusText)
            buffer.writeString(value.mimeType)
            buffer.writeList(value.headers) { RdCefHeader.write(ctx, buffer, it) }
            buffer.writeInt(value.length)
            buffer.writeString(value.redirectUrl)
            // The call goes last, and the reader rebuilds it with the same Int and ByteArray
            // marshallers, so those marshallers must change together on both sides.
            RdCall.write(ctx, buffer, value.nextDataChunk)
        }
    }
}
