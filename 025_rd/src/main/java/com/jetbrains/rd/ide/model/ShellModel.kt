/*
 * Defines a protocol extension with three reactive members: an optional look-and-feel theme, a
 * signal carrying DeferredIconCalculationResult values, and a signal carrying LongArray values.
 * Instances come from the parameterless private constructor, which gives each member its
 * marshaller. The init blocks then set each member's flags and add it by name to bindableChildren,
 * which RdExtBase works through when binding. Public accessors expose the members only as
 * IOptProperty and IAsyncSignal. The companion registers IdeRoot serializers before creating a
 * model and holds the serialization hash the instance reports.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter

class ShellModel private constructor(
    private val _lookAndFeelTheme: RdOptionalProperty<LookAndFeelTheme>,
    private val _deferredIconReady: RdSignal<DeferredIconCalculationResult>,
    private val _deferredIconsReclaimed: RdSignal<LongArray>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers nothing here, because create registers the needed types through
         * IdeRoot.register instead.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): ShellModel  {
            // Only delegates to create, so both entry points register serializers the same way.
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.shellModel or revise the extension scope instead", ReplaceWith("protocol.shellModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): ShellModel  {
            // Registration happens on the protocol's serializers before the model exists, so its
            // members can marshal their values. The model returned is a fresh instance.
            IdeRoot.register(protocol.serializers)
            
            return ShellModel()
        }
        
        
        /**
         * Reported through the instance-level serializationHash override below.
         */
        const val serializationHash = -4726639264895055837L
        
    }
    /**
     * Points the extension at the companion, whose registerSerializersCore is empty.
     */
    override val serializersOwner: ISerializersOwner get() = ShellModel
    override val serializationHash: Long get() = ShellModel.serializationHash
    
    //fields
    val lookAndFeelTheme: IOptProperty<LookAndFeelTheme> get() = _lookAndFeelTheme
    val deferredIconReady: IAsyncSignal<DeferredIconCalculationResult> get() = _deferredIconReady
    val deferredIconsReclaimed: IAsyncSignal<LongArray> get() = _deferredIconsReclaimed
    //initializer
    init {
        // These flags are set in the first init block, before the second block adds the members to
        // bindableChildren.
        _lookAndFeelTheme.optimizeNested = true
        _deferredIconReady.async = true
        _deferredIconsReclaimed.async = true
    }
    
    init {
        // Each member is registered under a string name, in the same order as the constructor
        // parameters.
        bindableChildren.add("lookAndFeelTheme" to _lookAndFeelTheme)
        bindableChildren.add("deferredIconReady" to _deferredIconReady)
        bindableChildren.add("deferredIconsReclaimed" to _deferredIconsReclaimed)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdOptionalProperty<LookAndFeelTheme>(LookAndFeelTheme.marshaller),
        RdSignal<DeferredIconCalculationResult>(DeferredIconCalculationResult),
        RdSignal<LongArray>(FrameworkMarshallers.LongArray)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ShellModel (")
        printer.indent {
            print("lookAndFeelTheme = "); _lookAndFeelTheme.print(printer); println()
            print("deferredIconReady = "); _deferredIconReady.print(printer); println()
            print("deferredIconsReclaimed = "); _deferredIconsReclaimed.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): ShellModel   {
        // Clones each member on its own through deepClonePolymorphic and passes the copies to the
        // primary constructor, so the init blocks run again for the copy.
        return ShellModel(
            _lookAndFeelTheme.deepClonePolymorphic(),
            _deferredIconReady.deepClonePolymorphic(),
            _deferredIconsReclaimed.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
