/*
 * Declares checks for cloud completion authentication and mode. The companion's getInstance is
 * rejected at compile time through its ERROR deprecation level, and its body would throw
 * NotImplementedError if it were ever reached.
 */
package com.intellij.fullLine.api

import com.intellij.openapi.project.Project
import com.intellij.ui.layout.ComponentPredicate
import kotlinx.coroutines.CoroutineScope

interface CloudCompletionAuthAPI {
    fun isLocalMode(): Boolean
    fun isStaging(): Boolean
    fun isAssistantAllowed(project: Project?): Boolean
    fun isAuthenticated(): Boolean
    /**
     * Unlike isAuthenticated, returns a ComponentPredicate that UI code can bind to, built with
     * the caller's coroutine scope.
     */
    fun isAuthenticatedPredicate(scope: CoroutineScope): ComponentPredicate


    companion object {
        @Deprecated(level = DeprecationLevel.ERROR, message = "will be rollbacked after AIA april release")
        fun getInstance(): CloudCompletionSettingsAPI {
            TODO("left for compatibility due to fast releases")
        }
    }
}
