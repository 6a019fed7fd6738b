/*
 * Exposes two coroutine scopes, one taking no argument and one taking a project, plus the product
 * name and a logo Icon. The companion accessor is blocked at compile time.
 */
package com.intellij.fullLine.api

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import javax.swing.Icon

interface CloudCompletionUtilsAPI {
    fun llmScope(): CoroutineScope

    fun llmScope(project: Project): CoroutineScope

    /**
     * The name of the product
     */
    val pluginName: String

    val pluginLogo16Colored: Icon

    companion object {
        @Deprecated(level = DeprecationLevel.ERROR, message = "will be rollbacked after AIA april release")
        fun getInstance(): CloudCompletionUtilsAPI {
            TODO("left for compatibility due to fast releases")
        }
    }
}
