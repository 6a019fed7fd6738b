package com.intellij.fullLine.api

import com.intellij.openapi.editor.Editor

/**
 * Each start is keyed by editor and token; stop must use the same pair to unbind it.
 */
interface CloudMagicWandAPI {
    /**
     * Binds [com.intellij.openapi.actionSystem.AnAction] to relaunch a specific completion [token] in an [editor]
     */
    fun start(editor: Editor, token: String)

    /**
     * Unbinds keymap for completion [token]
     */
    fun stop(editor: Editor, token: String)

    companion object {
        @Deprecated(level = DeprecationLevel.ERROR, message = "will be rollbacked after AIA april release")
        fun getInstance(): CloudMagicWandAPI {
            TODO("left for compatibility due to fast releases")
        }
    }
}
