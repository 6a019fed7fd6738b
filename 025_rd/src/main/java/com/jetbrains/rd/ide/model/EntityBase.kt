/*
 * An abstract entry type; its companion rejects any subtype this side does not know.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

/**
 * An entry of a debugger value's children; only its subtypes are sent.
 */
abstract class EntityBase : IPrintable {
    companion object : IAbstractDeclaration<EntityBase> {
        /**
         * Throws, with the id in the message, when the other side sends a subtype that is not
         * registered here.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): EntityBase =
            throw IllegalStateException("no subtype of EntityBase is known under $unknownId")
    }
}
