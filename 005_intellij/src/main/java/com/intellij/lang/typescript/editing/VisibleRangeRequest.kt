package com.intellij.lang.typescript.editing

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.util.ProperTextRange

/**
 * Computes the editor's visible range for hint loading, only while the document is unchanged since
 * beforeTimeStamp and the editor is still disposed-free and selected.
 */
class VisibleRangeRequest(
    private val editor: Editor,
    private val beforeTimeStamp: Long,
    private val service: TypeScriptServiceInlayHintsService
) {
    suspend operator fun invoke(): ProperTextRange {
        if (editor.isDisposed) {
            throw FileOrEditorUnavailable()
        }

        // Editors not selected in any tab are skipped; the manager lookup runs inside
        // blockingContext because this is a suspend function.
        if(blockingContext { FileEditorManager.getInstance(service.project) }.selectedEditors.none {
                (it as? TextEditor)?.editor == editor }) {
            throw FileOrEditorUnavailable()
        }
        if (editor.document.modificationStamp != beforeTimeStamp) {
            throw FileModified()
        }
        val visibleRange = editor.calculateVisibleRange()
        // A range ending past the current text length means the document shrank after the range
        // was measured.
        if (visibleRange.endOffset > editor.document.textLength) {
            throw FileModified()
        }
        return visibleRange

    }
}
