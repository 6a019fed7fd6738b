package com.intellij.lang.typescript.editing

import com.intellij.codeInsight.hints.declarative.impl.DeclarativeInlayHintsPass.PreprocessedInlayData
import com.intellij.openapi.editor.Editor
import kotlin.Pair

/**
 * Applies both hint sets to the editor, but only if the document stamp still matches.
 */
class ProcessRequestTask(
    private val editor: Editor,
    private val beforeTimeStamp: Long,
    private val service: TypeScriptServiceInlayHintsService,
    private val data: Pair<PreprocessedInlayData, PreprocessedInlayData>
) {
    suspend operator fun invoke() {
        if (editor.document.modificationStamp != beforeTimeStamp) {
            throw FileModified()
        }
        // Server hints and own hints go under separate source ids, so each set is replaced
        // independently.
        service.applyInlayData(editor, TypeScriptServiceInlayHintsService.serviceSourceId, data.first)
        service.applyInlayData(editor, TypeScriptServiceInlayHintsService.ownSourceId, data.second)
    }
}
