package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner

/**
 * Root of the IDE model; registers the marshallers of the polymorphic types its extensions send.
 */
object IdeRoot : ISerializersOwner {
    /**
     * A polymorphic type must be registered here before the protocol reads it; an unregistered id
     * cannot be read.
     */
    override fun registerSerializersCore(serializers: ISerializers) {
        serializers.register(RdDocumentId)
        serializers.register(RdResetDocumentChange)
        serializers.register(RdSaveFilesStep)
        serializers.register(RdFlushQueueRequest)
        serializers.register(RdFileId)
        serializers.register(ImageIconModel)
        serializers.register(StepPopupContent)
        serializers.register(WizardPopupContent)
        serializers.register(ValueModelBase_Unknown)
    }
}
