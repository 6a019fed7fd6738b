/*
 * Abstract base for debugger entity models that carry a name and two calls computing children, one
 * of them with properties. Its declaration refuses unknown subtypes: reading one throws
 * IllegalStateException naming the unknown id, rather than skipping the bytes as the id types do.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.impl.RdCall

/**
 * A named debugger entity with the calls that compute its children.
 */
abstract class ValueEntityModelBase (
    val name: String,
    _computeChildren: RdCall<ComputeChildrenArgBase, List<ValueEntityModelBase>>,
    _computeChildrenWithProperties: RdCall<ComputeChildrenWithPropertiesArg, List<EntityBase>>
) : RdBindableBase() {
    companion object : IAbstractDeclaration<ValueEntityModelBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ValueEntityModelBase =
            throw IllegalStateException("no subtype of ValueEntityModelBase is known under $unknownId")
    }

    /**
     * Kept as protected fields so that subclasses can reach the calls; the init that follows
     * registers both as bindable children, so they bind along with the entity.
     */
    protected val _computeChildren = _computeChildren
    protected val _computeChildrenWithProperties = _computeChildrenWithProperties
    init {
        bindableChildren.add("computeChildren" to _computeChildren)
        bindableChildren.add("computeChildrenWithProperties" to _computeChildrenWithProperties)
    }
}
