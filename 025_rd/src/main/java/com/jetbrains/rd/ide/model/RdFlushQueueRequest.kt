/*
 * Defines a request type that carries no fields, together with its marshaller. write emits no
 * bytes, and read builds a fresh instance without consuming any. Because of this, every instance
 * is equal to every other one and all share the same hash.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdFlushQueueRequest (
) : RdRequest() {
    //companion
    
    companion object : IMarshaller<RdFlushQueueRequest> {
        override val _type: KClass<RdFlushQueueRequest> = RdFlushQueueRequest::class
        /**
         * The getter returns a new RdId built from the same constant on every call.
         */
        override val id: RdId get() = RdId(2790193170259657277L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFlushQueueRequest  {
            // Nothing is read from the buffer, which matches the empty write below.
            return RdFlushQueueRequest(
            )
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFlushQueueRequest)  {
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Past this class check, any two instances are equal, since there are no fields to
        // compare.
        if (other?.javaClass != javaClass) return false
        
        other as RdFlushQueueRequest
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        // The hash is always 0, which agrees with equals treating all instances as equal.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdFlushQueueRequest (")
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
