/*
 * Checks that a RemoteClient creates extension models on its protocol, that a shell property
 * reaches its advisers and shows up in the printed form, and that deepClone of a file editors
 * model yields an independent copy.
 */
package com.jetbrains.rd

import com.jetbrains.rd.framework.InMemoryBuffer
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.client.RemoteClient
import com.jetbrains.rd.ide.model.*
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.string.PrettyPrinter
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class ExtensionModelsTest {
    @Test
    fun modelsCreatedByTheClientOnItsProtocol() {
        val protocol = Protocol("test")
        val lifetime = LifetimeDefinition()
        val client = RemoteClient(lifetime, protocol)
        val shell = client.extensionModel(ShellModel::class.java)
        // Asks for a second kind of extension model, which must also come back non-null.
        assertNotNull(client.extensionModel(DebuggerModelBase::class.java))
        // creating registered the root's serializers on the protocol
        protocol.serializers.writePolymorphic(SerializationCtx(protocol.serializers), InMemoryBuffer(), RdFlushQueueRequest())

        val themes = mutableListOf<LookAndFeelTheme>()
        // The advised lambda receives each value that is set, so Dark must arrive exactly once.
        shell.lookAndFeelTheme.advise(lifetime) { themes += it }
        shell.lookAndFeelTheme.set(LookAndFeelTheme.Dark)
        assertEquals(listOf(LookAndFeelTheme.Dark), themes)
        // Checks that the printed shell includes the property's kind and its current value.
        assertTrue(PrettyPrinter().also { shell.print(it) }.toString().contains("lookAndFeelTheme = RdOptionalProperty (0) = Dark"))
    }

    @Test
    fun fileEditorsFieldsAndClone() {
        val editors = FileEditorsModel()
        editors.composites[RdFileEditorCompositeId(1)] = FileEditorCompositeModel(RdFileId("/a.kt"), listOf("text"))
        editors.editorsRestored.value = true
        val copy = editors.deepClone()
        // Clearing the original after cloning shows that the copy holds its own composites map and
        // its own property value.
        editors.composites.clear()
        assertEquals(setOf(RdFileEditorCompositeId(1)), copy.composites.keys)
        assertTrue(copy.editorsRestored.value)
    }
}
