/*
 * Declares a generic suspend call that sends completion parameters for a project and returns a
 * nullable Flow of responses. The companion accessor is rejected at compile time and throws if
 * reached.
 */
package com.intellij.fullLine.api

import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.Flow

interface CloudCompletionMellumNetworkAPI<Req, Res> {

    suspend fun sendMellumCompletionTask(project: Project, params: Req): Flow<Res>?


    companion object {
        @Deprecated(
            level = DeprecationLevel.ERROR,
            message = "will be rollbacked after AIA april release"
        )
        fun <Req, Res : Any> getInstance(): CloudCompletionMellumNetworkAPI<Req, Res> {
            TODO("left for compatibility due to fast releases")
        }
    }
}
