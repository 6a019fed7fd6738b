/*
 * Sends a project id as one string; as a data class it equals any other id holding the same
 * string.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

/**
 * Identity of a project on both sides.
 */
data class RdProjectId (
    val value: String
) {
    companion object : IMarshaller<RdProjectId> {
        override val _type: KClass<RdProjectId> = RdProjectId::class
        override val id: RdId get() = RdId(3375622613548826839L)

        /**
         * The string read here is the one getRdProjectId put in, which is the base path or else
         * the project name.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = RdProjectId(buffer.readString())

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProjectId) = buffer.writeString(value.value)
    }
}
