/*
 * Defines the abstract base for value models, adding an optional properties object and a
 * computeObjectProperties call to the name and child-computing calls inherited from
 * ValueEntityModelBase. Its companion handles objects whose concrete type id has no registered
 * marshaller. It decodes the known base fields in wire order, keeps the leftover bytes, and
 * returns a ValueModelBase_Unknown that carries the original type id, so the object can later be
 * written back byte for byte.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.list

abstract class ValueModelBase (
    val properties: ValuePropertiesModelBase?,
    _computeObjectProperties: RdCall<ComputeObjectPropertiesArgBase, ValuePropertiesModelBase>,
    name: String,
    _computeChildren: RdCall<ComputeChildrenArgBase, List<ValueEntityModelBase>>,
    _computeChildrenWithProperties: RdCall<ComputeChildrenWithPropertiesArg, List<EntityBase>>
) : ValueEntityModelBase(name, _computeChildren, _computeChildrenWithProperties)
{
    companion object : IAbstractDeclaration<ValueModelBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): ValueModelBase  {
            // Recorded before anything is read, because the raw tail length below is measured from
            // the object's start, where size also begins.
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            // A false flag means properties was written as null, and nothing more is read for it;
            // true means a polymorphic ValuePropertiesModelBase follows.
            val properties = if (!buffer.readBoolean()) null else ctx.serializers.readPolymorphic<ValuePropertiesModelBase>(ctx, buffer, ValuePropertiesModelBase) as ValuePropertiesModelBase?
            val _computeObjectProperties = RdCall.read(ctx, buffer, AbstractPolymorphic<ComputeObjectPropertiesArgBase>(ComputeObjectPropertiesArgBase), AbstractPolymorphic<ValuePropertiesModelBase>(ValuePropertiesModelBase))
            val name = buffer.readString()
            // The list marshallers for the child calls come from the companion's private fields,
            // built once when the companion is initialised.
            val _computeChildren = RdCall.read(ctx, buffer, AbstractPolymorphic<ComputeChildrenArgBase>(ComputeChildrenArgBase), __ValueEntityModelBaseListSerializer)
            val _computeChildrenWithProperties = RdCall.read(ctx, buffer, ComputeChildrenWithPropertiesArg, __EntityBaseListSerializer)
            // the rest of the object belongs to a subtype unknown here and is kept raw
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            // withId reattaches the RdId read first, so the rebuilt object keeps its identity
            // rather than getting a fresh one.
            return ValueModelBase_Unknown(properties, _computeObjectProperties, name, _computeChildren, _computeChildrenWithProperties, unknownId, unknownBytes).withId(_id)
        }


        
        private val __ValueEntityModelBaseListSerializer = AbstractPolymorphic<ValueEntityModelBase>(ValueEntityModelBase).list()
        private val __EntityBaseListSerializer = AbstractPolymorphic<EntityBase>(EntityBase).list()
    }
    
    protected val _computeObjectProperties = _computeObjectProperties
    /**
     * Marks the call async and registers it as a bindable child named "computeObjectProperties",
     * so it binds together with this model.
     */
    init {
        _computeObjectProperties.async = true
        bindableChildren.add("computeObjectProperties" to _computeObjectProperties)
    }
    
    
    val computeObjectProperties: RdCall<ComputeObjectPropertiesArgBase, ValuePropertiesModelBase> get() = _computeObjectProperties
}
