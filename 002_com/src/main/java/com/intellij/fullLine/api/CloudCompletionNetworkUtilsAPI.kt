/*
 * Declares suspend queries for whether a task is supported and which completion profiles are
 * available. Both results are nullable, so callers must handle null separately from false or an
 * empty list.
 */
package com.intellij.fullLine.api

interface CloudCompletionNetworkUtilsAPI {

    suspend fun isSupported(task: TaskIdEx): Boolean?

    suspend fun getAvailableCompletionProfiles(): List<LlmIdEx>?

    companion object {
        @Deprecated(level = DeprecationLevel.ERROR, message = "will be rollbacked after AIA april release")
        fun getInstance(): CloudCompletionNetworkUtilsAPI {
            TODO("left for compatibility due to fast releases")
        }
    }
}
