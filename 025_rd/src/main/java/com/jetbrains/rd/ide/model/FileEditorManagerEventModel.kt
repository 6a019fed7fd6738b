/*
 * Carries the selection change between composites and its marshaller. Each of the two ids is
 * wrapped so that it can be absent, and the old id always comes before the new one.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import kotlin.reflect.KClass

/**
 * A change of the selected editor composite: the one left and the one selected, either may be none.
 */
data class FileEditorManagerEventModel (
    val oldComposite: RdFileEditorCompositeId?,
    val newComposite: RdFileEditorCompositeId?
) {
    companion object : IMarshaller<FileEditorManagerEventModel> {
        override val _type: KClass<FileEditorManagerEventModel> = FileEditorManagerEventModel::class
        override val id: RdId get() = RdId(6800434180196733917L)

        /**
         * Each field is read through readNullable, which takes the place of writeNullable below,
         * so a missing composite comes back as null instead of failing the read.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = FileEditorManagerEventModel(
            buffer.readNullable { RdFileEditorCompositeId.read(ctx, buffer) },
            buffer.readNullable { RdFileEditorCompositeId.read(ctx, buffer) })

        /**
         * The old composite is written first, then the new one; read relies on this order to keep
         * the two apart.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileEditorManagerEventModel) {
            buffer.writeNullable(value.oldComposite) { RdFileEditorCompositeId.write(ctx, buffer, it) }
            buffer.writeNullable(value.newComposite) { RdFileEditorCompositeId.write(ctx, buffer, it) }
        }
    }
}
