/*
 * Declares a suspend call that sends a typed request for a project and returns complete results as
 * a nullable Array of String instead of a Flow. getInstance only throws.
 */
package com.intellij.fullLine.api

import com.intellij.openapi.project.Project

interface CloudCompletionTextNetworkAPI<Req> {

    suspend fun sendTextCompletionsTask(project: Project, data: Req): Array<String>?


    companion object {
        @Deprecated(
            level = DeprecationLevel.ERROR,
            message = "will be rollbacked after AIA april release"
        )
        fun <Req : Any?> getInstance(): CloudCompletionTextNetworkAPI<Req> {
            TODO("left for compatibility due to fast releases")
        }
    }
}
