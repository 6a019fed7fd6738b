/*
 * Describes one patch step that saves the files at the given paths within the project named by
 * projectId. The companion marshaller writes the path list first and the project id after it, and
 * read takes them back in that same order. equals and hashCode treat both fields as one value, and
 * the list's element order counts.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.print
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdSaveFilesStep (
    val filePaths : List<String>,
    val projectId : RdProjectId
)  : RdPatchItem()
{
    //companion
    
    companion object : IMarshaller<RdSaveFilesStep> {
        override val _type: KClass<RdSaveFilesStep> = RdSaveFilesStep::class
        
        override val id: RdId get() = RdId(-2333274101307322559L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSaveFilesStep  {
            // Each element is read with readString, so the paths come back in the order and count
            // they were written. An empty list comes back empty.
            val filePaths = buffer.readList { buffer.readString() }
            val projectId = RdProjectId.read(ctx, buffer)
            return RdSaveFilesStep(filePaths, projectId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSaveFilesStep)  {
            // The list comes before projectId, which is the order read expects.
            buffer.writeList(value.filePaths) { v -> buffer.writeString(v) }
            RdProjectId.write(ctx, buffer, value.projectId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // This requires an exact class match, so a subclass instance with equal fields is still
        // unequal.
        if (other?.javaClass != javaClass) return false
        
        other as RdSaveFilesStep
        
        if (filePaths != other.filePaths) return false
        if (projectId != other.projectId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // A list's hash depends on element order, so the same paths in another order give a
        // different hash. This matches equals, which compares lists element by element.
        __r = __r*31 + filePaths.hashCode()
        __r = __r*31 + projectId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdSaveFilesStep (")
        printer.indent {
            print("filePaths = "); filePaths.print(printer); println()
            print("projectId = "); projectId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
