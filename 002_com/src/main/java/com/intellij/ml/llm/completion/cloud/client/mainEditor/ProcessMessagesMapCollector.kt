package com.intellij.ml.llm.completion.cloud.client.mainEditor

import ai.grazie.model.task.data.v3.TaskStreamText
import kotlinx.coroutines.flow.FlowCollector

class ProcessMessagesMapCollector (val downstream: FlowCollector<MellumMessage>): FlowCollector<TaskStreamText> {
    /**
     * Each stream chunk's content is decoded as one JSON MellumMessage; a decode failure throws
     * and ends the collection.
     */
    override suspend fun emit(value: TaskStreamText) = downstream.emit(MellumClient.json.decodeFromString(value.content))
}
