/*
 * Carries one action name and the marshaller that sends it: the name is written as a single string
 * and read back the same way.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

/**
 * An action of a popup's input map, invoked by its key.
 */
data class BeAbstractPopupActionInvocation (
    val actionName: String
) {
    companion object : IMarshaller<BeAbstractPopupActionInvocation> {
        override val _type: KClass<BeAbstractPopupActionInvocation> = BeAbstractPopupActionInvocation::class
        /**
         * The key this marshaller is registered under; both sides must use the same value.
         */
        override val id: RdId get() = RdId(2975834710374616341L)

        /**
         * Reads exactly one string, matching write below.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = BeAbstractPopupActionInvocation(buffer.readString())

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeAbstractPopupActionInvocation) = buffer.writeString(value.actionName)
    }
}
