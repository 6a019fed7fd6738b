/*
 * Groups the reactive members of a file-editor extension. These are a map of composite models
 * keyed by composite id, a call that takes a file id and answers with a possibly null composite
 * id, two signals and a Boolean property. The public constructor builds each member with its
 * serializers and passes it to the private primary constructor. Both init blocks run for every
 * instance, including clones, so the property flags and child registration always apply. Public
 * getters expose the members through reactive interfaces, and deepClone copies them in constructor
 * order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

class FileEditorsModel private constructor(
    private val _composites: RdMap<RdFileEditorCompositeId, FileEditorCompositeModel>,
    private val _requestComposite: RdCall<RdFileId, RdFileEditorCompositeId?>,
    private val _selectionChanged: RdSignal<FileEditorManagerEventModel>,
    private val _closeFileWithCopies: RdSignal<RdFileId>,
    private val _editorsRestored: RdProperty<Boolean>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        /**
         * Built once so the call's response serializer can carry null when no composite is found.
         */
        private val __RdFileEditorCompositeIdNullableSerializer = nullable(RdFileEditorCompositeId)
        const val serializationHash = 4614274314091421570L
        
    }
    override val serializersOwner: ISerializersOwner get() = FileEditorsModel
    override val serializationHash: Long get() = FileEditorsModel.serializationHash
    
    //fields
    val composites: IMutableViewableMap<RdFileEditorCompositeId, FileEditorCompositeModel> get() = _composites
    /**
     * The argument serializer wraps RdFileId in AbstractPolymorphic, and the result uses the
     * nullable serializer from the companion.
     */
    val requestComposite: RdCall<RdFileId, RdFileEditorCompositeId?> get() = _requestComposite
    val selectionChanged: ISignal<FileEditorManagerEventModel> get() = _selectionChanged
    val closeFileWithCopies: ISignal<RdFileId> get() = _closeFileWithCopies
    /**
     * Starts as false, as set by the public constructor.
     */
    val editorsRestored: IProperty<Boolean> get() = _editorsRestored
    //initializer
    init {
        // These flags are set in an init block, so they hold whichever constructor created the
        // instance.
        _editorsRestored.optimizeNested = true
        _editorsRestored.async = true
    }
    
    init {
        // Each member is added under its name to bindableChildren, which the base class uses when
        // this extension is bound; a member left out here would not be bound with it.
        bindableChildren.add("composites" to _composites)
        bindableChildren.add("requestComposite" to _requestComposite)
        bindableChildren.add("selectionChanged" to _selectionChanged)
        bindableChildren.add("closeFileWithCopies" to _closeFileWithCopies)
        bindableChildren.add("editorsRestored" to _editorsRestored)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdMap<RdFileEditorCompositeId, FileEditorCompositeModel>(RdFileEditorCompositeId, FileEditorCompositeModel),
        RdCall<RdFileId, RdFileEditorCompositeId?>(AbstractPolymorphic(RdFileId), __RdFileEditorCompositeIdNullableSerializer),
        RdSignal<FileEditorManagerEventModel>(FileEditorManagerEventModel),
        RdSignal<RdFileId>(AbstractPolymorphic(RdFileId)),
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("FileEditorsModel (")
        printer.indent {
            // Each member prints its own contents inside the indented block, one per line.
            print("composites = "); _composites.print(printer); println()
            print("requestComposite = "); _requestComposite.print(printer); println()
            print("selectionChanged = "); _selectionChanged.print(printer); println()
            print("closeFileWithCopies = "); _closeFileWithCopies.print(printer); println()
            print("editorsRestored = "); _editorsRestored.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): FileEditorsModel   {
        // Each member is deep-cloned and passed in the same order as the primary constructor, so
        // the init blocks register the copies again.
        return FileEditorsModel(
            _composites.deepClonePolymorphic(),
            _requestComposite.deepClonePolymorphic(),
            _selectionChanged.deepClonePolymorphic(),
            _closeFileWithCopies.deepClonePolymorphic(),
            _editorsRestored.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
