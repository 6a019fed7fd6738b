/*
 * Tests the remote caret service on a real editor in a temporary project. It covers adding a
 * caret, finding it by offset, its delayed name tooltip, hiding one's own caret, mirroring local
 * carets, and painting. Each caret lasts until the lifetime it was added with is terminated.
 */
package com.intellij.cwm.plugin.common

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.carets.RemoteCaretHighlighterService
import com.intellij.cwm.plugin.common.carets.RemoteCaretModel
import com.intellij.cwm.plugin.common.carets.RemoteCaretTooltipManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.codeWithMe.model.RemoteCaretData
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.awt.Point
import java.awt.Rectangle
import java.awt.image.BufferedImage
import java.nio.file.Files
import javax.swing.JComponent
import javax.swing.SwingUtilities

class RemoteCaretsTest {
  private val project: Project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("carets").toString())!!
  private val alice = RdUserModel(RdUserId("alice"), "Alice", 1)
  private val bob = RdUserModel(RdUserId("bob"), "Bob", 2)
  /**
   * The host's id is the local client id, which is what isHost compares against.
   */
  private val host = RdUserModel(RdUserId(ClientId.localId.value), "Host", 0)
  private val editor: Editor = EditorImpl(DocumentImpl("0123456789 abcdefghij"), project).also { e ->
    project.getService(FileEditorManagerImpl::class.java).openEditor(object : TextEditor {
      override val editor = e
      override fun getComponent(): JComponent = e.scrollPane
      override fun getName() = "Text"
      override fun getFile() = null
      override fun dispose() {}
    })
  }
  private val service = RemoteCaretHighlighterService.getInstance(project)

  @AfterEach
  fun close() { ProjectManager.getInstance().closeAndDispose(project) }

  @Test
  fun `a remote caret is a highlighter on layer 5999, found again at its offset, with its user's name shown after a second`() {
    val lifetime = LifetimeDefinition()
    // The caret spans offsets 3 to 8, so offset 5 inside it finds the caret and offset 15 does
    // not.
    val h = service.addRemoteCaret(lifetime, editor, RemoteCaretModel(RemoteCaretData(alice, bob), 3, 8))
    assertEquals(5999, h.layer)
    assertEquals("Alice", service.findRemoteCaret(5, editor)?.userName)
    assertNull(service.findRemoteCaret(15, editor))
    // Flushing the event queue shows no tooltip yet; after waiting past the one-second delay and
    // flushing again, the tooltip holds the name padded with spaces.
    SwingUtilities.invokeAndWait {}
    assertNull(RemoteCaretTooltipManager.getInstance().currentTooltip)
    Thread.sleep(1300)
    SwingUtilities.invokeAndWait {}
    assertEquals(" Alice ", RemoteCaretTooltipManager.getInstance().currentTooltip?.text)
    // Terminating the lifetime removes the caret, so the same offset now finds nothing.
    lifetime.terminate()
    assertNull(service.findRemoteCaret(5, editor))
  }

  @Test
  fun `one's own caret is not shown, and a caret that follows the local user mirrors the local carets`() {
    val lifetime = LifetimeDefinition()
    service.addRemoteCaret(lifetime, editor, RemoteCaretModel(RemoteCaretData(host, alice), 3, 3))
    // The host's caret is hidden from the host itself, but the same lookup run as alice finds it.
    assertNull(service.findRemoteCaret(3, editor))
    assertEquals("Host", ClientId.withClientId(ClientId(alice.userId.clientIdValue)) { service.findRemoteCaret(3, editor)?.userName })

    // This caret, with the host as its second user, mirrors the local carets: selecting 11 to 14
    // yields exactly one highlighter on that range.
    service.addRemoteCaret(lifetime, editor, RemoteCaretModel(RemoteCaretData(alice, host), 0, 0))
    val local = editor.markupModel as MarkupModelEx
    editor.caretModel.primaryCaret.setSelection(11, 14)
    assertEquals(listOf(11 to 14), local.allHighlighters.map { it.startOffset to it.endOffset })
    lifetime.terminate()
    // Terminating also removes the mirrored highlighter, leaving the markup model empty.
    assertEquals(0, local.allHighlighters.size)
  }

  @Test
  fun `a remote caret is painted at its offset, one line high`() {
    val h = service.addRemoteCaret(LifetimeDefinition(), editor, RemoteCaretModel(RemoteCaretData(alice, bob), 13, 13)) as RangeHighlighterEx
    val view = object : Editor by editor {
      override val lineHeight = 10
      override fun offsetToLogicalPosition(offset: Int) = LogicalPosition(offset / 11, offset % 11)
      override fun logicalPositionToXY(pos: LogicalPosition) = Point(pos.column * 7, pos.line * lineHeight)
    }
    val image = BufferedImage(100, 40, BufferedImage.TYPE_INT_ARGB)
    h.customRenderer!!.paint(view, h, image.createGraphics().apply { clip = Rectangle(0, 0, 100, 40) })
    // Pixel (14, 15) lies inside the one-line caret at x 14, which spans y 10 to 20; x 0 is left
    // of it and y 25 is below it.
    assertEquals(listOf(true, false, false), listOf(14 to 15, 0 to 15, 14 to 25).map { (x, y) -> image.getRGB(x, y) != 0 })
  }
}
