package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

/**
 * Identity of a document on both sides; sent polymorphically, so a subtype unknown here is read as its base.
 */
open class RdDocumentId (
    val value: Int
) {
    companion object : IMarshaller<RdDocumentId>, IAbstractDeclaration<RdDocumentId> {
        override val _type: KClass<RdDocumentId> = RdDocumentId::class
        override val id: RdId get() = RdId(4218860432177465219L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDocumentId = RdDocumentId(buffer.readInt())

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDocumentId) = buffer.writeInt(value.value)

        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdDocumentId {
            // the base field comes first; the unknown subtype's rest is skipped
            val start = buffer.position
            // Moving to start + size skips the subtype's own bytes, whatever read consumed. For
            // example, with size 12 the 4-byte int is read and the other 8 bytes are skipped.
            return read(ctx, buffer).also { buffer.position = start + size }
        }
    }

    /**
     * Equal only for the same runtime class, so a subtype with the same value never equals the
     * base.
     */
    override fun equals(other: Any?) = other?.javaClass == javaClass && (other as RdDocumentId).value == value
    override fun hashCode() = value
    override fun toString() = "RdDocumentId ($value)"
}
