/*
 * Interns icon images: each image is sent with its identity, path, flags and image files. The
 * marshaller writes these fields in order, and each file's bytes are preceded by their length.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import kotlin.reflect.KClass

/**
 * The image part of an icon, sent once per protocol and referred to after that: its identity, path, flags and files.
 */
data class ImageIconInternWrapper (
    val identity: Long,
    val path: String,
    val imageFlags: Int,
    val sources: List<IconSource>
) {
    companion object : IMarshaller<ImageIconInternWrapper> {
        override val _type: KClass<ImageIconInternWrapper> = ImageIconInternWrapper::class
        override val id: RdId get() = RdId(7724316410981633010L)

        /**
         * The fields are read in the same order write uses: identity, path, flags, then the list
         * of sources.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ImageIconInternWrapper {
            val identity = buffer.readLong()
            val path = buffer.readString()
            val imageFlags = buffer.readInt()
            // The raw byte read has no length of its own, so the preceding int sets the size of
            // the array to fill; a negative length makes the array allocation throw.
            val sources = buffer.readList { IconSource(buffer.readString(), ByteArray(buffer.readInt()).also { buffer.readByteArrayRaw(it) }) }
            return ImageIconInternWrapper(identity, path, imageFlags, sources)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ImageIconInternWrapper) {
            buffer.writeLong(value.identity)
            buffer.writeString(value.path)
            buffer.writeInt(value.imageFlags)
            // For example, a source named "a" with 3 bytes goes out as the string "a", then the
            // int 3, then those 3 bytes.
            buffer.writeList(value.sources) { buffer.writeString(it.name); buffer.writeInt(it.data.size); buffer.writeByteArrayRaw(it.data) }
        }
    }
}
