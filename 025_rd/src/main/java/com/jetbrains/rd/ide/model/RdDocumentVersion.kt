/*
 * Sends a document version as two ints, master first and then slave; as a data class it compares
 * and hashes by both counts.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

/**
 * Version of a document as counted by each of the two sides.
 */
data class RdDocumentVersion (
    val master: Int,
    val slave: Int
) {
    companion object : IMarshaller<RdDocumentVersion> {
        override val _type: KClass<RdDocumentVersion> = RdDocumentVersion::class
        override val id: RdId get() = RdId(-6129870271457937254L)

        /**
         * Reads master before slave, matching write; swapping the order on one side only would
         * silently swap the two counts.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = RdDocumentVersion(buffer.readInt(), buffer.readInt())

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDocumentVersion) {
            buffer.writeInt(value.master)
            buffer.writeInt(value.slave)
        }
    }
}
