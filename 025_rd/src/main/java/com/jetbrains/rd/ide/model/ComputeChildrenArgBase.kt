package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

/**
 * Argument of the call that computes a value's children; only its subtypes are sent.
 */
abstract class ComputeChildrenArgBase : IPrintable {
    companion object : IAbstractDeclaration<ComputeChildrenArgBase> {
        /**
         * An id with no registered subtype throws here, so the whole read fails instead of
         * skipping the size bytes.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ComputeChildrenArgBase =
            throw IllegalStateException("no subtype of ComputeChildrenArgBase is known under $unknownId")
    }
}
