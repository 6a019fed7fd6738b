package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import kotlin.reflect.KClass

/**
 * One input event the host asks the client's robot to play: its kind (such as a key press or a mouse move) and its
 * arguments.
 */
data class LxRobotEvent (
    val kind: String,
    val args: List<Int>
) {
    companion object : IMarshaller<LxRobotEvent> {
        override val _type: KClass<LxRobotEvent> = LxRobotEvent::class
        override val id: RdId get() = RdId(-2219786542119308112L)
        /**
         * Writes the list length first, then each Int; [3, 4] goes as 2, 3, 4.
         */
        private val argsSerializer = FrameworkMarshallers.Int.list()

        /**
         * Reads kind before args, the order write uses.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = LxRobotEvent(buffer.readString(), argsSerializer.read(ctx, buffer))

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: LxRobotEvent) {
            buffer.writeString(value.kind)
            argsSerializer.write(ctx, buffer, value.args)
        }
    }
}
