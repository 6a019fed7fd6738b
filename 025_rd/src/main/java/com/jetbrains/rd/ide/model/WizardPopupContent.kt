/*
 * Wraps a wizard popup step as popup content: a polymorphic StepPopupContent, a list of input-map
 * items, a signal for invoked actions, and a signal carrying the selected index. The companion's
 * read and write mirror each other over id, step, input map, action signal and selection signal,
 * so changing one side alone breaks decoding. The step and both signals are registered as bindable
 * children and bind with this object; the input map is a plain list and is not registered. The
 * public constructor creates fresh signals, while read reuses the ones decoded from the buffer.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

class WizardPopupContent private constructor(
    private val _step: StepPopupContent,
    private val _inputMap: List<BeAbstractPopupInputMapItem>,
    private val _invokeAction: RdSignal<BeAbstractPopupActionInvocation>,
    private val _selectedValueChanged: RdSignal<Int>
) : BePopupContent()
{
    
    companion object : IMarshaller<WizardPopupContent> {
        override val _type: KClass<WizardPopupContent> = WizardPopupContent::class
        override val id: RdId get() = RdId(8377168552629063851L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): WizardPopupContent  {
            val _id = RdId.read(buffer)
            // The step is always written without a null flag, so it is read as a non-null
            // polymorphic value and cast back to StepPopupContent.
            val step = ctx.serializers.readPolymorphic<StepPopupContent>(ctx, buffer, StepPopupContent) as StepPopupContent
            // Each item goes through BeAbstractPopupInputMapItem.read directly rather than through
            // polymorphic dispatch, matching write.
            val inputMap = buffer.readList { BeAbstractPopupInputMapItem.read(ctx, buffer) }
            val _invokeAction = RdSignal.read(ctx, buffer, BeAbstractPopupActionInvocation)
            val _selectedValueChanged = RdSignal.read(ctx, buffer, FrameworkMarshallers.Int)
            // withId restores the RdId read first, so the decoded content keeps the sender's
            // identity.
            return WizardPopupContent(step, inputMap, _invokeAction, _selectedValueChanged).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: WizardPopupContent)  {
            value.rdid.write(buffer)
            ctx.serializers.writePolymorphic(ctx, buffer, value._step)
            buffer.writeList(value._inputMap) { v -> BeAbstractPopupInputMapItem.write(ctx, buffer, v) }
            RdSignal.write(ctx, buffer, value._invokeAction)
            RdSignal.write(ctx, buffer, value._selectedValueChanged)
        }
        
        
        
    }
    val step: StepPopupContent get() = _step
    val inputMap: List<BeAbstractPopupInputMapItem> get() = _inputMap
    /**
     * Exposed as ISignal, so the RdSignal type of the backing field stays private.
     */
    val invokeAction: ISignal<BeAbstractPopupActionInvocation> get() = _invokeAction
    val selectedValueChanged: ISignal<Int> get() = _selectedValueChanged
    
    /**
     * Registration names match the property names and are used when the children bind alongside
     * this content.
     */
    init {
        bindableChildren.add("step" to _step)
        bindableChildren.add("invokeAction" to _invokeAction)
        bindableChildren.add("selectedValueChanged" to _selectedValueChanged)
    }
    
    /**
     * The public entry point: callers supply the step and input map, and the two signals start new
     * and unbound.
     */
    constructor(
        step: StepPopupContent,
        inputMap: List<BeAbstractPopupInputMapItem>
    ) : this(
        step,
        inputMap,
        RdSignal<BeAbstractPopupActionInvocation>(BeAbstractPopupActionInvocation),
        RdSignal<Int>(FrameworkMarshallers.Int)
    )
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("WizardPopupContent (")
        printer.indent {
            print("step = "); step.print(printer); println()
            print("inputMap = "); inputMap.print(printer); println()
            print("invokeAction = "); _invokeAction.print(printer); println()
            print("selectedValueChanged = "); _selectedValueChanged.print(printer); println()
        }
        printer.print(")")
    }
    override fun deepClone(): WizardPopupContent  {
        // The step and both signals are deep cloned polymorphically, while _inputMap is passed as
        // the same list instance.
        return WizardPopupContent(
            _step.deepClonePolymorphic(),
            _inputMap,
            _invokeAction.deepClonePolymorphic(),
            _selectedValueChanged.deepClonePolymorphic()
        )
    }
}
