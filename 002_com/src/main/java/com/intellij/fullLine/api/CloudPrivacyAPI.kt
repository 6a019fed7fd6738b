package com.intellij.fullLine.api

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresReadLock

/**
 * Methods that read file content return PStringEx rather than String, keeping privacy-aware values
 * apart from plain text.
 */
interface CloudPrivacyAPI {
    /**
     * Indicates if this completion request shall be ignored by privacy settings (e.g. ignored files, ignored projects)
     */
    fun isExcludedViaPrivacy(req: InlineCompletionRequest): Boolean

    /**
     * Indicates if this project-file shall be ignored by privacy settings (e.g. ignored files, ignored projects)
     */
    @RequiresReadLock
    fun isIgnored(file: VirtualFile, project: Project): Boolean

    /**
     * Transforms any file information into privacy-aware representation
     */
    fun toPString(document: Document, project: Project, range: TextRange): PStringEx

    /**
     * Transforms any file information into privacy-aware representation
     */
    fun toPString(file: PsiFile, project: Project): PStringEx

    /**
     * Transforms any file information into privacy-aware representation
     */
    fun toPString(vFile: VirtualFile, project: Project): PStringEx

    /**
     * Transforms the full content of the [vFile] into privacy-sensitive content (reading it)
     */
    fun readVirtualFile(vFile: VirtualFile, project: Project): PStringEx

    /**
     * Message that shall be presented to the users either as tooltip or as notification title
     */
    fun privacyMessage(): String

    /**
     * The argument is typed Any and the result is a nullable plain String, so neither side is
     * checked by type.
     */
    @Deprecated("Incorrect usage of PSString in API, temporary replaced with any")
    fun toPStringUnsafe(any: Any, project: Project?, range: TextRange?): String?

    companion object {
        // ERROR-level deprecation; the body always throws NotImplementedError.
        @Deprecated(level = DeprecationLevel.ERROR, message = "will be rollbacked after AIA april release")
        fun getInstance(): CloudPrivacyAPI {
            TODO("left for compatibility due to fast releases")
        }
    }
}
