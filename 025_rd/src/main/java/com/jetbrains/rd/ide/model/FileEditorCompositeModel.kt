/*
 * Describes an editor composite as the file it shows plus the list of editor type names, and
 * provides the marshaller for it. The file id is written polymorphically so that the concrete
 * RdFileId subtype is restored on read.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import kotlin.reflect.KClass

/**
 * The editors opened together on one file: the file and the editor type of each tab.
 */
data class FileEditorCompositeModel (
    val fileId: RdFileId,
    val editorTypes: List<String>
) {
    companion object : IMarshaller<FileEditorCompositeModel> {
        override val _type: KClass<FileEditorCompositeModel> = FileEditorCompositeModel::class
        override val id: RdId get() = RdId(-3417224452357283375L)
        /**
         * Wraps the abstract RdFileId declaration so that the concrete subtype's id is written
         * with the value and used to pick the reader.
         */
        private val fileIdSerializer = AbstractPolymorphic(RdFileId)

        /**
         * Reads the file id first, then the list of type names; the order of the list is kept.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) =
            FileEditorCompositeModel(fileIdSerializer.read(ctx, buffer), buffer.readList { buffer.readString() })

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileEditorCompositeModel) {
            fileIdSerializer.write(ctx, buffer, value.fileId)
            // Each editor type goes out as one string, in list order.
            buffer.writeList(value.editorTypes) { buffer.writeString(it) }
        }
    }
}
