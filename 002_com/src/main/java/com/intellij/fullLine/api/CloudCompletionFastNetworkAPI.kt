/*
 * Declares a suspend call that sends a typed request for a project, with an optional tag, and
 * returns responses as a Flow, or null; getInstance only throws.
 */
package com.intellij.fullLine.api

import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.Flow

interface CloudCompletionFastNetworkAPI<Req, Res> {

    suspend fun sendFastCompletionTask(project: Project, tag: String?, data: Req): Flow<Res>?


    companion object {
        @Deprecated(level = DeprecationLevel.ERROR, message = "will be rollbacked after AIA april release")
        fun <Req, Res : Any> getInstance(): CloudCompletionFastNetworkAPI<Req, Res> {
            TODO("left for compatibility due to fast releases")
        }
    }
}
