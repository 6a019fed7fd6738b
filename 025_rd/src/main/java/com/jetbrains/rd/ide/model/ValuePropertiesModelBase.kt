/*
 * Abstract base for debugger value properties; its declaration has no fallback, so an unknown
 * subtype id from the peer makes reading throw IllegalStateException instead of yielding a base
 * instance.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

/**
 * Properties of a debugger value; only its subtypes are sent.
 */
abstract class ValuePropertiesModelBase : IPrintable {
    companion object : IAbstractDeclaration<ValuePropertiesModelBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ValuePropertiesModelBase =
            throw IllegalStateException("no subtype of ValuePropertiesModelBase is known under $unknownId")
    }
}
