package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

/**
 * A key of a popup's input map: key code and modifiers, and the name of the action it runs on the other side.
 */
data class BeAbstractPopupInputMapItem (
    val keyCode: Int,
    val modifier: Int,
    val actionName: String
) {
    companion object : IMarshaller<BeAbstractPopupInputMapItem> {
        override val _type: KClass<BeAbstractPopupInputMapItem> = BeAbstractPopupInputMapItem::class
        /**
         * Type id on the wire; both sides must agree on it.
         */
        override val id: RdId get() = RdId(-5763391436394541178L)

        /**
         * Reads key code, modifier, then name, the order write uses; changing one side alone
         * shifts every field.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) =
            BeAbstractPopupInputMapItem(buffer.readInt(), buffer.readInt(), buffer.readString())

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeAbstractPopupInputMapItem) {
            buffer.writeInt(value.keyCode)
            buffer.writeInt(value.modifier)
            buffer.writeString(value.actionName)
        }
    }
}
