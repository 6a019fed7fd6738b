package com.intellij.cwm.plugin.session

import com.intellij.openapi.project.Project
import java.awt.GraphicsEnvironment
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

object SessionActions {
  /** Copies the session's invite link to the clipboard (there is none on a headless machine); the link copied. */
  fun copyInviteLink(project: Project): String? {
    // No link means no running session, so nothing is copied and null is returned.
    val link = SessionServices.getInstance(project).inviteLink ?: return null
    // On a headless machine the link is still returned; only the clipboard step is skipped.
    if (!GraphicsEnvironment.isHeadless()) Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(link), null)
    return link
  }
}
