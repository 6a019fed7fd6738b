/*
 * An abstract argument type whose companion decides what happens when an unknown subtype arrives.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

/**
 * Argument of the call that computes a value's properties; only its subtypes are sent.
 */
abstract class ComputeObjectPropertiesArgBase : IPrintable {
    companion object : IAbstractDeclaration<ComputeObjectPropertiesArgBase> {
        /**
         * Throws instead of building a placeholder, so any subtype id not registered on this side
         * fails the read; the message names that id.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ComputeObjectPropertiesArgBase =
            throw IllegalStateException("no subtype of ComputeObjectPropertiesArgBase is known under $unknownId")
    }
}
