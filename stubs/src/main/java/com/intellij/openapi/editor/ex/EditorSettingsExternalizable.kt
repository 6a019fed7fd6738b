// Stand-in for the host platform's editor settings: whether completion puts in parentheses by itself.
package com.intellij.openapi.editor.ex

class EditorSettingsExternalizable {
  var isInsertParenthesesAutomatically = true

  companion object {
    /**
     * This stub keeps settings in memory only, where the platform saves them.
     */
    private val instance = EditorSettingsExternalizable()
    @JvmStatic fun getInstance(): EditorSettingsExternalizable = instance
  }
}
