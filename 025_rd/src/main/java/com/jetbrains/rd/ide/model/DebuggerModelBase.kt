/*
 * Declares a protocol extension that has no members of its own. Callers obtain it through create,
 * which registers serializers with IdeRoot on the protocol's serializer set and then returns an
 * empty instance. The companion registers nothing itself and supplies the serialization hash that
 * the instance override reports. Printing and cloning likewise deal only with the bare type.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.PrettyPrinter

class DebuggerModelBase private constructor(
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        /**
         * Internal alias that forwards to create; the suppression is needed because create is
         * itself deprecated.
         */
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        internal fun createModel(lifetime: Lifetime, protocol: IProtocol): DebuggerModelBase  {
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.debuggerModelBase or revise the extension scope instead", ReplaceWith("protocol.debuggerModelBase"))
        fun create(lifetime: Lifetime, protocol: IProtocol): DebuggerModelBase  {
            // Only the protocol's serializers are used here; the lifetime argument is ignored, and
            // registration happens before the instance is built.
            IdeRoot.register(protocol.serializers)
            
            return DebuggerModelBase()
        }
        /**
         * Read through the instance property below so the base class can get it from any instance.
         */
        const val serializationHash = 1915223342089269851L
        
    }
    override val serializersOwner: ISerializersOwner get() = DebuggerModelBase
    override val serializationHash: Long get() = DebuggerModelBase.serializationHash
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // With no fields, the output is just the type name followed by an empty pair of
        // parentheses.
        printer.println("DebuggerModelBase (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DebuggerModelBase   {
        // Cloning produces a fresh empty instance, since there is no state to copy.
        return DebuggerModelBase(
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
