/*
 * Mirrors the signature of the fast completion call: a project, an optional tag and a typed
 * request go in, and a nullable Flow of responses comes out. getInstance throws if it is reached.
 */
package com.intellij.fullLine.api

import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.Flow

interface CloudCompletionSlowNetworkAPI<Req, Res> {
    suspend fun sendSlowCompletionTask(project: Project, tag: String?, data: Req): Flow<Res>?

    companion object {
        @Deprecated(
            level = DeprecationLevel.ERROR,
            message = "will be rollbacked after AIA april release"
        )
        fun <Req, Res : Any> getInstance(): CloudCompletionSlowNetworkAPI<Req, Res> {
            TODO("left for compatibility due to fast releases")
        }
    }
}
