package com.jetbrains.rdserver.editors

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import com.jetbrains.rd.ide.model.TextControlId

/** The editors a client shows, each kept in step with the client's text control under its id. */
class BackendEditorHost {
  /** Keeps [editor] in step with the client's text control [textControlId]. */
  class Synchronizer(val editor: Editor, val textControlId: TextControlId?) {
    init {
      // Building a synchronizer registers it on the editor, replacing any earlier one.
      editor.putUserData(SYNCHRONIZER, this)
    }
  }

  companion object {
    private val SYNCHRONIZER = Key.create<Synchronizer>("BackendEditorHost.synchronizer")

    /**
     * Null when the editor is not a UserDataHolder or carries no synchronizer.
     */
    fun getSynchronizer(editor: Editor): Synchronizer? = (editor as? com.intellij.openapi.util.UserDataHolder)?.getUserData(SYNCHRONIZER)
  }
}
