/*
 * A centered Swing label that shows a remote caret's user name, colored from that user's marker
 * attributes. The init block sets text and colors once; paintComponent then fills the full bounds
 * with the background before drawing the text.
 */
package com.intellij.cwm.plugin.common.carets

import com.intellij.cwm.plugin.common.control.CodeWithMeColors
import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.util.ui.StartupUiUtil
import java.awt.Graphics
import javax.swing.JLabel
import javax.swing.SwingConstants

internal class UsernameComponent(caret: RemoteCaret) : JLabel(caret.userName, SwingConstants.CENTER) {
    init {
      val engineInstances: Array<UserManager>? = RemoteCaret.getUserManagers();
      // Replaces the constructor text with a space-padded name, leaving a margin around it inside
      // the fill.
      this.text = " ${caret.userName} ";
      val markerAttributes: TextAttributes = CodeWithMeColors.getMarkerAttributes(caret.data.user);
      background = markerAttributes.backgroundColor;
      // Foreground and font are only applied when no user managers are returned
      if (engineInstances == null) {
        markerAttributes.foregroundColor?.let { foreground = it }
        // Keeps the standard label font face and only changes its style to the marker's font type.
        font = StartupUiUtil.getLabelFont().deriveFont(markerAttributes.fontType);
      }
    }

    /**
     * The fill runs before super so the text draws on top, and the background shows even though
     * JLabel is non-opaque by default.
     */
    override fun paintComponent(g: Graphics): Unit {
        g.color = this.background
        g.fillRect(0, 0, this.width, this.height)
        super.paintComponent(g)
    }
}
