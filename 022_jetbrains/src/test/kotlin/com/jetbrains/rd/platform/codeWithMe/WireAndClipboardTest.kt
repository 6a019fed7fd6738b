/*
 * Tests of three parts of the remote protocol layer. The first checks the wire statistics in
 * Platform: overall totals, and trackers that count per entity and, for a tracked ancestor, per
 * entity mode. The second checks wrapping a clipboard file list into the model and extracting it
 * for the host or client side. The third checks the reader mode mapping both ways and
 * FilteringCollector.
 */
package com.jetbrains.rd.platform.codeWithMe

import com.intellij.codeInsight.actions.ReaderModeProvider
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.IRdWireable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.ide.model.ReaderMode
import com.jetbrains.rd.ide.model.RemoteFileAddress
import com.jetbrains.rd.ide.model.SplitIde
import com.jetbrains.rd.platform.codeWithMe.channel.FilteringCollector
import com.jetbrains.rd.platform.codeWithMe.daemon.renderedDocs.fromModel
import com.jetbrains.rd.platform.codeWithMe.daemon.renderedDocs.toModel
import com.jetbrains.rd.platform.codeWithMe.events.ProtocolModel
import com.jetbrains.rd.platform.codeWithMe.protocol.wire.ConnectionMode
import com.jetbrains.rd.platform.codeWithMe.protocol.wire.Platform
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.clipboard.CompoundTransferable
import com.jetbrains.rdserver.clipboard.RemoteFileListTransferable
import com.jetbrains.rdserver.clipboard.extractClipboardTransferableFromModel
import com.jetbrains.rdserver.clipboard.wrapClipboardTransferableIntoModel
import java.awt.datatransfer.StringSelection
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class WireAndClipboardTest {
  /**
   * An entity with a fixed id and an optional parent; its location text is what getLocation is
   * expected to return, and deepClone returns the same object.
   */
  private class Entity(id: Long, parent: Entity?) : RdBindableBase(), IRdWireable {
    init { withId(RdId(id)); this.parent = parent }
    override val location = "entity $id"
    override fun deepClone() = this
  }

  @Test
  fun `wire statistics count per entity, and for a tracked ancestor, only in per-entity mode`() {
    val model = ProtocolModel()
    val lifetime = LifetimeDefinition()
    val platform = Platform(lifetime, model)
    val parent = Entity(1, null)
    val child = Entity(2, parent)
    // Each entity is entered in the model by its id and registered with the platform for the
    // lifetime.
    listOf(parent, child).forEach { model.entities[it.rdid] = it; platform.register(lifetime, it) }
    // In the default mode the 10 bytes count in the totals, but no tracker is made for entity 2.
    platform.addSent(2, 10)
    assertNull(platform.getTracker(2))
    platform._mode = ConnectionMode.PerEntity
    val parentTracker = platform.getOrCreateTracker(1)
    // Worked through: the overall sent total is 10 + 20 = 30, and entity 2's tracker holds only
    // the 20 sent after the switch.
    platform.addSent(2, 20)
    platform.addReceived(1, 5)
    assertEquals(30, platform.statistics.sentTotal)
    assertEquals(20, platform.getTracker(2)!!.sentTotal)
    // The parent's tracker counts the child's 20 sent and its own 5 received.
    assertEquals(20L to 5L, parentTracker.sentTotal to parentTracker.receivedTotal)
    assertEquals("entity 2", platform.getLocation(2))
    // A second request for entity 1 gives back the same tracker, and entity 2 has a tracker of its
    // own.
    assertSame(parentTracker, platform.getOrCreateTracker(1))
    assertNotSame(parentTracker, platform.getOrCreateTracker(2))
    // Ends the registrations made above.
    lifetime.terminate()
  }

  @Test
  fun `clipboard files, remote ones first, and back only those of the accepted side`() {
    val remote = RemoteFileAddress("/srv/b.txt", SplitIde.Host)
    // The remote file ends up in the model's remoteFiles.
    val content = wrapClipboardTransferableIntoModel(RemoteFileListTransferable(listOf(remote)), false)
    assertEquals(listOf(remote), content.remoteFiles)
    // Wrapping no transferable gives an empty text.
    assertEquals("", wrapClipboardTransferableIntoModel(null, true).text)
    // The file belongs to the host, so only the host gets a compound transferable; the client
    // falls back to a plain string selection.
    assertTrue(extractClipboardTransferableFromModel(content, SplitIde.Host) is CompoundTransferable)
    assertTrue(extractClipboardTransferableFromModel(content, SplitIde.Client) is StringSelection)
  }

  @Test
  fun `reader mode maps both ways, a missing value to the broadest mode, and the filter passes only false`() {
    // Every mode survives a round trip through the model.
    ReaderModeProvider.ReaderMode.values().forEach { assertEquals(it, it.toModel().fromModel()) }
    // A missing model value maps to LIBRARIES_AND_READ_ONLY.
    assertEquals(ReaderModeProvider.ReaderMode.LIBRARIES_AND_READ_ONLY, (null as ReaderMode?).fromModel())
    val passed = mutableListOf<Boolean>()
    // Of four values, only the two false ones reach the wrapped collector, in their order.
    runBlocking { flowOf(true, false, false, true).collect(FilteringCollector<Boolean>(FlowCollector { passed += it })) }
    assertEquals(listOf(false, false), passed)
  }
}
