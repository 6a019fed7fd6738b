/*
 * Defines an immutable icon value, built from an image wrapper, an optional initial scale and an
 * optional color filter, along with its marshaller. The wrapper passes through the context's
 * interning under the "Protocol" key, and each optional field is written with a nullable marker.
 * read must consume the fields in the same order that write emits them. Equality and hashing cover
 * all three fields, and toString renders the pretty print on a single line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ImageIconModel (
    val wrapper: ImageIconInternWrapper,
    val initialScale: Float? = null,
    val colorFilter: ColorFilterModel? = null
) : IconModel() {
    //companion
    
    companion object : IMarshaller<ImageIconModel> {
        override val _type: KClass<ImageIconModel> = ImageIconModel::class
        /**
         * The getter builds a new RdId on each access, always from the same constant.
         */
        override val id: RdId get() = RdId(1241142864334827016L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ImageIconModel  {
            // Fields are read in write order: the interned wrapper first, then the nullable scale,
            // then the nullable filter.
            val wrapper = ctx.readInterned(buffer, "Protocol") { _, _ -> ImageIconInternWrapper.read(ctx, buffer) }
            val initialScale = buffer.readNullable { buffer.readFloat() }
            val colorFilter = buffer.readNullable { ColorFilterModel.read(ctx, buffer) }
            return ImageIconModel(wrapper, initialScale, colorFilter)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ImageIconModel)  {
            ctx.writeInterned(buffer, value.wrapper, "Protocol") { _, _, internedValue ->
                ImageIconInternWrapper.write(ctx, buffer, internedValue)
            }
            // A null scale writes only the null marker, so read returns null for it.
            buffer.writeNullable(value.initialScale) {buffer.writeFloat(it)}
            buffer.writeNullable(value.colorFilter) {ColorFilterModel.write(ctx, buffer, it)}
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Classes are compared exactly, so an instance of a subclass never equals an instance of
        // this class.
        if (other?.javaClass != javaClass) return false
        
        other as ImageIconModel
        
        if (wrapper != other.wrapper) return false
        if (initialScale != other.initialScale) return false
        if (colorFilter != other.colorFilter) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + wrapper.hashCode()
        // A null field adds 0; for example, a wrapper hash of 5 with both optionals null gives
        // ((0*31+5)*31+0)*31+0 = 4805.
        __r = __r*31 + if (initialScale != null) initialScale.hashCode() else 0
        __r = __r*31 + if (colorFilter != null) colorFilter.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("ImageIconModel (")
        printer.indent {
            print("wrapper = "); wrapper.print(printer); println()
            print("initialScale = "); initialScale.print(printer); println()
            print("colorFilter = "); colorFilter.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Uses the same output as print, collapsed to one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
