/*
 * Represents a ValueModelBase whose concrete subtype was unknown to the reader, keeping that
 * subtype's type id and undecoded trailing bytes. Instances are built by
 * ValueModelBase.readUnknownInstance, not by this marshaller's read, which throws. write emits the
 * base fields in exactly the order readUnknownInstance consumes them, then appends unknownBytes
 * unchanged, so a peer that knows the subtype can decode the full object. print shows only the
 * decoded fields, and deepClone clones the calls but shares the other members.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

class ValueModelBase_Unknown internal constructor (
        properties: ValuePropertiesModelBase?,
        _computeObjectProperties: RdCall<ComputeObjectPropertiesArgBase, ValuePropertiesModelBase>,
        name: String,
        _computeChildren: RdCall<ComputeChildrenArgBase, List<ValueEntityModelBase>>,
        _computeChildrenWithProperties: RdCall<ComputeChildrenWithPropertiesArg, List<EntityBase>>,
override val unknownId: RdId,
val unknownBytes: ByteArray) : ValueModelBase(properties, _computeObjectProperties, name, _computeChildren, _computeChildrenWithProperties), IUnknownInstance {
    
    companion object : IMarshaller<ValueModelBase_Unknown> {
        override val _type: KClass<ValueModelBase_Unknown> = ValueModelBase_Unknown::class
        override val id: RdId get() = RdId(1774405390383387911L)
        
        /**
         * read always throws NotImplementedError, so the only entry point for these objects is the
         * abstract declaration's readUnknownInstance.
         */
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ValueModelBase_Unknown = throw NotImplementedError("Unknown instances should not be read via serializer")
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ValueModelBase_Unknown)  {
            // Field order here must match readUnknownInstance one for one; swapping any two writes
            // shifts every later field for the reader.
            value.rdid.write(buffer)
            // writeNullable emits the presence flag that the reader's readBoolean checks before
            // reading a polymorphic value.
            buffer.writeNullable(value.properties) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v) }
            RdCall.write(ctx, buffer, value._computeObjectProperties)
            buffer.writeString(value.name)
            RdCall.write(ctx, buffer, value._computeChildren)
            RdCall.write(ctx, buffer, value._computeChildrenWithProperties)
            // Written without a length prefix; the reader recovers the length from the object size
            // minus the bytes it has already consumed.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
        /**
         * Used only by the private constructor to create fresh calls with the same list
         * marshallers the reader passes to RdCall.read.
         */
        private val __ValueEntityModelBaseListSerializer = AbstractPolymorphic<ValueEntityModelBase>(ValueEntityModelBase).list()
        private val __EntityBaseListSerializer = AbstractPolymorphic<EntityBase>(EntityBase).list()
    }
    /**
     * Creates new, unbound calls for the three call members instead of taking existing ones, using
     * the same marshallers as readUnknownInstance.
     */
    private constructor(
         properties: ValuePropertiesModelBase?,
         name: String,
         unknownId: RdId,
         unknownBytes: ByteArray
    ) : this(
         properties,
         RdCall(AbstractPolymorphic<ComputeObjectPropertiesArgBase>(ComputeObjectPropertiesArgBase), AbstractPolymorphic<ValuePropertiesModelBase>(ValuePropertiesModelBase)),
         name,
         RdCall(AbstractPolymorphic<ComputeChildrenArgBase>(ComputeChildrenArgBase), __ValueEntityModelBaseListSerializer),
         RdCall(ComputeChildrenWithPropertiesArg, __EntityBaseListSerializer),
         unknownId,
         unknownBytes
    )
    
    /**
     * unknownId and unknownBytes are left out of the printed form; only the decoded base fields
     * appear.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("ValueModelBase_Unknown (")
        printer.indent {
            print("properties = "); properties.print(printer); println()
            print("computeObjectProperties = "); _computeObjectProperties.print(printer); println()
            print("name = "); name.print(printer); println()
            print("computeChildren = "); _computeChildren.print(printer); println()
            print("computeChildrenWithProperties = "); _computeChildrenWithProperties.print(printer); println()
        }
        printer.print(")")
    }
    override fun deepClone(): ValueModelBase_Unknown  {
        // The three calls get polymorphic deep clones, while properties, unknownId and the
        // unknownBytes array are passed by reference and shared with the original.
        return ValueModelBase_Unknown(
            properties,
            _computeObjectProperties.deepClonePolymorphic(),
            name,
            _computeChildren.deepClonePolymorphic(),
            _computeChildrenWithProperties.deepClonePolymorphic(),
            unknownId,
            unknownBytes
        )
    }
}
