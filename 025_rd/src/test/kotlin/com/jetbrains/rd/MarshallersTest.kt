/*
 * Round-trips models through the protocol's polymorphic serializers after registering IdeRoot's. A
 * save-files step must equal its read-back copy, and an interned icon wrapper must be sent in full
 * only once per context. A value model of a subtype that only the peer knows must be read as an
 * unknown instance and written back byte for byte.
 */
package com.jetbrains.rd

import com.jetbrains.rd.framework.InMemoryBuffer
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.model.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class MarshallersTest {
    private val protocol = Protocol("test").also { IdeRoot.register(it.serializers) }
    private val ctx = SerializationCtx(protocol.serializers)

    private fun write(value: Any) = InMemoryBuffer().also { protocol.serializers.writePolymorphic(ctx, it, value) }
    /**
     * Writing leaves the position at the end, so reading rewinds to 0 first.
     */
    private fun read(buffer: InMemoryBuffer): Any? = buffer.also { it.position = 0 }.let { protocol.serializers.readPolymorphic<Any?>(ctx, it) }

    @Test
    fun saveFilesStepRoundTrip() {
        val step = RdSaveFilesStep(listOf("a", "b"), RdProjectId("pid"))
        val back = read(write(step))
        assertEquals(step, back)
        assertEquals(step.toString(), back.toString())
        // The order of the files counts for equality.
        assertNotEquals(step, RdSaveFilesStep(listOf("b", "a"), RdProjectId("pid")))
    }

    @Test
    fun internedWrapperGoesOnceAndUnknownSubtypeIsKeptRaw() {
        val wrapper = ImageIconInternWrapper(5, "icons/x.png", 0, listOf(IconSource("x.png", byteArrayOf(1, 2))))
        val first = write(ImageIconModel(wrapper))
        val second = write(ImageIconModel(wrapper, 1.5f))
        // The second write is shorter because the wrapper was already sent through this shared
        // context.
        assertTrue(second.position < first.position)
        val a = read(first) as ImageIconModel
        val b = read(second) as ImageIconModel
        // Reading first before second lets both models share the one wrapper instance.
        assertSame(a.wrapper, b.wrapper)
        assertEquals(ImageIconModel(wrapper, 1.5f), b)

        // a value model of a subtype only the peer knows: id, size, then the base fields and the subtype's bytes
        val peer = InMemoryBuffer()
        RdId(777).write(peer); peer.writeInt(0)
        RdId(1).write(peer); peer.writeBoolean(false); RdId(2).write(peer); peer.writeString("x"); RdId(3).write(peer); RdId(4).write(peer)
        peer.writeByteArrayRaw(byteArrayOf(9, 9))
        val end = peer.position
        // The id took 8 bytes and the size 4, so the size written at offset 8 counts everything
        // after them, which is end - 12.
        peer.position = 8; peer.writeInt(end - 12); peer.position = 0
        val unknown = protocol.serializers.readPolymorphic(ctx, peer, ValueModelBase) as ValueModelBase_Unknown
        assertEquals(RdId(777), unknown.unknownId)
        assertEquals("x", unknown.name)
        assertEquals(RdId(2), unknown.computeObjectProperties.rdid)
        val again = write(unknown)
        assertEquals(end, again.position)
        // Writing the unknown instance back reproduces the peer's bytes exactly, the subtype's own
        // bytes included.
        assertArrayEquals(ByteArray(end).also { peer.position = 0; peer.readByteArrayRaw(it) }, ByteArray(end).also { again.position = 0; again.readByteArrayRaw(it) })
        // Reading the unknown type directly throws NotImplementedError; above, it is obtained
        // through readPolymorphic with the base declaration.
        assertThrows(NotImplementedError::class.java) { ValueModelBase_Unknown.read(ctx, again) }
    }
}
