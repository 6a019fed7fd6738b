/*
 * Sends a file id as its path string and lets a peer send subtypes of it: a subtype unknown on
 * this side is read as a plain RdFileId, and the rest of its bytes is skipped.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

/**
 * Identity of a file on both sides by its path; sent polymorphically, so a subtype unknown here is read as its base.
 */
open class RdFileId (
    val path: String
) {
    companion object : IMarshaller<RdFileId>, IAbstractDeclaration<RdFileId> {
        override val _type: KClass<RdFileId> = RdFileId::class
        override val id: RdId get() = RdId(-4925151802446131716L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileId = RdFileId(buffer.readString())

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileId) = buffer.writeString(value.path)

        /**
         * Here size covers the whole instance, so after the path is read the position jumps to
         * start + size; with a size of 20 and a path taking 9 bytes, the last 11 bytes are dropped
         * and the next value starts in the right place.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdFileId {
            val start = buffer.position
            return read(ctx, buffer).also { buffer.position = start + size }
        }
    }

    /**
     * Equality needs an exact class match, so a subtype with the same path is not equal to the
     * base.
     */
    override fun equals(other: Any?) = other?.javaClass == javaClass && (other as RdFileId).path == path
    override fun hashCode() = path.hashCode()
    override fun toString() = "RdFileId ($path)"
}
