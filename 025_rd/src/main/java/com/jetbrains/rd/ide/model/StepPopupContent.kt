/*
 * Describes one step of a list popup as a bindable model. The item texts are sent as a plain list,
 * the visible row count is a live property, and the chosen index is a signal fired when a row is
 * picked. Both reactive parts are registered as bindable children in init, so binding the popup
 * binds them too. On the wire come the model's own id, the items, the property and then the
 * signal; read rebuilds the object through the private constructor from those parts and restores
 * the id.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * One step of a list popup: the item texts, how many rows show at once, and a signal of the chosen index.
 */
class StepPopupContent private constructor(
    val items: List<String>,
    private val _visibleRowsCount: RdProperty<Int>,
    private val _itemChosen: RdSignal<Int>
) : RdBindableBase() {
    companion object : IMarshaller<StepPopupContent>, IAbstractDeclaration<StepPopupContent> {
        override val _type: KClass<StepPopupContent> = StepPopupContent::class
        override val id: RdId get() = RdId(5170592473061318307L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): StepPopupContent {
            // The id comes first because write puts rdid first, and the remaining reads follow
            // write's order exactly.
            val _id = RdId.read(buffer)
            val items = buffer.readList { buffer.readString() }
            val _visibleRowsCount = RdProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _itemChosen = RdSignal.read(ctx, buffer, FrameworkMarshallers.Int)
            return StepPopupContent(items, _visibleRowsCount, _itemChosen).withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: StepPopupContent) {
            value.rdid.write(buffer)
            buffer.writeList(value.items) { buffer.writeString(it) }
            RdProperty.write(ctx, buffer, value._visibleRowsCount)
            RdSignal.write(ctx, buffer, value._itemChosen)
        }

        /**
         * Reads the known fields, then moves to start + size so that any bytes of a subtype
         * unknown here are skipped.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): StepPopupContent {
            val start = buffer.position
            return read(ctx, buffer).also { buffer.position = start + size }
        }
    }

    val visibleRowsCount: IProperty<Int> get() = _visibleRowsCount
    val itemChosen: ISignal<Int> get() = _itemChosen

    init {
        // Registration happens here rather than in a constructor, so an instance made by read and
        // one made by the public constructor bind the same two children.
        bindableChildren.add("visibleRowsCount" to _visibleRowsCount)
        bindableChildren.add("itemChosen" to _itemChosen)
    }

    /**
     * Builds a new instance with a fresh property holding visibleRowsCount and a fresh signal,
     * with no id yet.
     */
    constructor(items: List<String>, visibleRowsCount: Int) : this(
        items, RdProperty(visibleRowsCount, FrameworkMarshallers.Int), RdSignal(FrameworkMarshallers.Int))

    /**
     * Leaves out itemChosen, since a signal holds no value to print.
     */
    override fun print(printer: PrettyPrinter) {
        printer.println("StepPopupContent (")
        printer.indent {
            print("items = "); items.print(printer); println()
            print("visibleRowsCount = "); _visibleRowsCount.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * Clones the property and the signal polymorphically, while items is passed on as the same
     * list reference.
     */
    override fun deepClone() = StepPopupContent(items, _visibleRowsCount.deepClonePolymorphic(), _itemChosen.deepClonePolymorphic())
}
