package com.intellij.lang.typescript.editing

import com.intellij.codeInsight.hints.InlayHintsSettings
import com.intellij.codeInsight.hints.declarative.impl.DeclarativeInlayHintsPass.PreprocessedInlayData
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.pointers.VirtualFilePointer
import com.intellij.psi.PsiManager
import kotlin.Pair

class InlayDataLoader(
    private val editor: Editor,
    private val beforeTimeStamp: Long,
    private val service: TypeScriptServiceInlayHintsService,
    private val filePointer: VirtualFilePointer,
    private val textRange: TextRange
) {
    /**
     * Returns server hints first and own hints second; ProcessRequestTask relies on this order.
     */
    suspend operator fun invoke(): Pair<PreprocessedInlayData, PreprocessedInlayData> {
        if (editor.document.modificationStamp != beforeTimeStamp) {
            throw FileModified()
        }
        // A pointer whose file is gone throws from the non-null assertion; a file without PSI
        // becomes FileOrEditorUnavailable.
        val psiFile = PsiManager.getInstance(service.project).findFile(filePointer.file!!)
                      ?: throw FileOrEditorUnavailable()
        // Hints are built only when enabled globally and the file is supported.
        if (InlayHintsSettings.instance()
                .hintsEnabledGlobally() && service.project.getService(TypeScriptInlayHintsSupportedService::class.java)
                .isSupported(psiFile)
        ) {
            val first = service.buildServerInlayData(editor, psiFile, textRange)
            val second = service.buildOwnInlayData(editor, psiFile, textRange)
            return Pair(first, second)
        }
        // Empty data still gets applied downstream, replacing any earlier hints from both sources.
        return Pair(PreprocessedInlayData.EMPTY, PreprocessedInlayData.EMPTY)
    }
}
