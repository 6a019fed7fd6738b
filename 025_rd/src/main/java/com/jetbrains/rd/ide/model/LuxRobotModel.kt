/*
 * The robot extension holds a single call from LxRobotEvent to Unit. The public constructor builds
 * that call with the event marshaller; the private one takes an existing call so that deepClone
 * can reuse it. init registers the call as a bindable child so that it binds together with the
 * extension.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * Extension model of the remote robot: the host calls [robotEvent] and the client plays the event.
 */
class LuxRobotModel private constructor(
    private val _robotEvent: RdCall<LxRobotEvent, Unit>
) : RdExtBase() {
    companion object : ISerializersOwner {
        override fun registerSerializersCore(serializers: ISerializers) {
            // Registers the marshaller for the call's argument type.
            serializers.register(LxRobotEvent)
        }

        /**
         * Returned as serializationHash; both sides must report the same value.
         */
        const val serializationHash = 7390158772561913045L
    }
    override val serializersOwner: ISerializersOwner get() = LuxRobotModel
    override val serializationHash: Long get() = LuxRobotModel.serializationHash

    val robotEvent: RdCall<LxRobotEvent, Unit> get() = _robotEvent

    init {
        bindableChildren.add("robotEvent" to _robotEvent)
    }

    /**
     * The response is Void, so a call only tells the caller when it has completed.
     */
    constructor() : this(RdCall<LxRobotEvent, Unit>(LxRobotEvent, FrameworkMarshallers.Void))

    override fun print(printer: PrettyPrinter) {
        printer.println("LuxRobotModel (")
        printer.indent {
            print("robotEvent = "); _robotEvent.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * Builds a copy around a deep clone of the call, through the private constructor.
     */
    override fun deepClone() = LuxRobotModel(_robotEvent.deepClonePolymorphic())

    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
