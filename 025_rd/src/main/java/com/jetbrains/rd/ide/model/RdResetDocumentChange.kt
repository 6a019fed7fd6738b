/*
 * Carries a full replacement of a document's text, with the version it produces and the version it
 * replaces, for the document id held by RdDocumentChangeBase. The companion marshaller fixes the
 * wire order: document id, then text, version and previousVersion. equals, hashCode and print all
 * cover the same four fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Reset document change.
 */
class RdResetDocumentChange (
    val text : String,
    val version : RdDocumentVersion,
    val previousVersion : RdDocumentVersion,
    documentId : RdDocumentId
)  : RdDocumentChangeBase(documentId)
{
    //companion
    
    companion object : IMarshaller<RdResetDocumentChange> {
        override val _type: KClass<RdResetDocumentChange> = RdResetDocumentChange::class
        
        /**
         * Constant type id that identifies this marshaller to the serializers.
         */
        override val id: RdId get() = RdId(5495804829715613173L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdResetDocumentChange  {
            // The document id is read polymorphically, so a subtype written by writePolymorphic
            // returns as its concrete class and the cast only narrows it. Wire order differs from
            // constructor order, so the fields are passed back by position in the call below.
            val documentId = ctx.serializers.readPolymorphic(ctx, buffer, RdDocumentId) as RdDocumentId
            val text = buffer.readString()
            val version = RdDocumentVersion.read(ctx, buffer)
            val previousVersion = RdDocumentVersion.read(ctx, buffer)
            return RdResetDocumentChange(text, version, previousVersion, documentId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdResetDocumentChange)  {
            // Must mirror read step for step, since neither side writes field names or markers.
            ctx.serializers.writePolymorphic(ctx, buffer, value.documentId)
            buffer.writeString(value.text)
            RdDocumentVersion.write(ctx, buffer, value.version)
            RdDocumentVersion.write(ctx, buffer, value.previousVersion)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing runtime classes means an instance of a subclass never equals an instance of
        // this class.
        if (other?.javaClass != javaClass) return false
        
        other as RdResetDocumentChange
        
        if (text != other.text) return false
        if (version != other.version) return false
        if (previousVersion != other.previousVersion) return false
        if (documentId != other.documentId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds the fields with multiplier 31 in the order equals checks them. For field hashes 1,
        // 2, 3 and 4 the steps give 1, 33, 1026 and 31810.
        var __r = 0
        __r = __r*31 + text.hashCode()
        __r = __r*31 + version.hashCode()
        __r = __r*31 + previousVersion.hashCode()
        __r = __r*31 + documentId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdResetDocumentChange (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("version = "); version.print(printer); println()
            print("previousVersion = "); previousVersion.print(printer); println()
            print("documentId = "); documentId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Uses the layout from print, collapsed onto one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
