package com.intellij.cwm.plugin.common.carets

import com.intellij.cwm.plugin.common.users.UserManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.jetbrains.codeWithMe.model.RemoteCaretData

/** A remote user's caret found in an editor: its highlighter and whose it is. */
class RemoteCaret(val editor: Editor, val highlighter: RangeHighlighterEx, val data: RemoteCaretData) {
  /**
   * Read from data on each access.
   */
  val userName: String get() = data.user.name

  companion object {
    /** The flag the obfuscated callers test: null. */
    @JvmStatic fun getUserManagers(): Array<UserManager>? = null
  }
}
