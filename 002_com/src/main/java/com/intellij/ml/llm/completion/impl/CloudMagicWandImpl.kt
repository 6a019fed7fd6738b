/*
 * Serves magic wand start and stop requests by creating a new MagicWand from the editor and token
 * on every call.
 */
package com.intellij.ml.llm.completion.impl

import com.intellij.fullLine.api.CloudMagicWandAPI
import com.intellij.ml.llm.editor.MagicWand
import com.intellij.openapi.editor.Editor

object CloudMagicWandImpl : CloudMagicWandAPI {
  override fun start(editor: Editor, token: String) {
    MagicWand(editor, token).start()
  }

  override fun stop(editor: Editor, token: String) {
    MagicWand(editor, token).stop()
  }
}
