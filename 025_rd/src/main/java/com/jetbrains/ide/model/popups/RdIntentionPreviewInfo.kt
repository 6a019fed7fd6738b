package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable

/**
 * The preview of what an intention would do, as HTML the client shows beside the menu.
 */
data class RdIntentionPreviewInfo(val html: String) {
    companion object : ISerializer<RdIntentionPreviewInfo> {
        /**
         * read must take fields in the same order write puts them; here there is only the html
         * string.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = RdIntentionPreviewInfo(buffer.readString())
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdIntentionPreviewInfo) = buffer.writeString(value.html)

        /**
         * The serializer for places where the preview may be absent, built from this one.
         */
        val nullableSerializer: ISerializer<RdIntentionPreviewInfo?> = nullable(this)
    }
}
