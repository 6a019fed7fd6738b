/*
 * Builds a chat of type Chat from optional system and user texts. It then sends either a prompt or
 * a prefix and suffix pair to the model named by an LlmIdEx, and each call returns a nullable Flow
 * of String.
 */
package com.intellij.fullLine.api

import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.Flow

interface CloudCompletionViaChatNetworkAPI<Chat, Prompt> {

    fun toCompletionChat(system: PStringEx?, user: PStringEx?): Chat

    suspend fun sendChat(project: Project, id: LlmIdEx, message: Prompt): Flow<String>?

    suspend fun sendCompletion(project: Project, id: LlmIdEx, prefix: PStringEx, suffix: PStringEx): Flow<String>?

    companion object {
        @Deprecated(level = DeprecationLevel.ERROR, message = "will be rollbacked after AIA april release")
        fun <Chat : Any, Prompt : Any> getInstance(): CloudCompletionViaChatNetworkAPI<Chat, Prompt> {
            TODO("left for compatibility due to fast releases")
        }
    }
}
