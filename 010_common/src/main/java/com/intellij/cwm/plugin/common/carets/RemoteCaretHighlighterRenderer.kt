package com.intellij.cwm.plugin.common.carets

import com.intellij.cwm.plugin.common.control.getBackgroundColor
import com.intellij.cwm.plugin.common.users.isMe
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.CustomHighlighterRenderer
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.codeWithMe.model.RemoteCaretData
import java.awt.Graphics

/** Paints a remote user's caret as a bar in the user's colour; one's own caret is not painted. */
class RemoteCaretHighlighterRenderer(val remoteCaretData: RemoteCaretData) : CustomHighlighterRenderer {
  fun shouldShow(): Boolean = !isMe(remoteCaretData.user)

  override fun paint(editor: Editor, highlighter: RangeHighlighter, g: Graphics) {
    // The user's own caret is skipped at paint time.
    if (!shouldShow()) return
    g.color = getBackgroundColor(remoteCaretData.user)
    // The pixel position of the highlighter's start, at the top of its line.
    val p = editor.logicalPositionToXY(editor.offsetToLogicalPosition(highlighter.startOffset))
    // A bar 2 pixels wide and exactly one line tall.
    g.fillRect(p.x, p.y, 2, editor.lineHeight)
  }
}
