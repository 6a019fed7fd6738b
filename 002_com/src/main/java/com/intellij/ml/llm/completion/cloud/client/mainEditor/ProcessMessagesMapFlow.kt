package com.intellij.ml.llm.completion.cloud.client.mainEditor

import ai.grazie.model.task.data.v3.TaskStreamText
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProcessMessagesMapFlow(private val source: Flow<TaskStreamText>) : Flow<MellumMessage> {
    /**
     * Maps the text stream to messages lazily: nothing is read from the source until this flow is
     * collected.
     */
    override suspend fun collect(collector: FlowCollector<MellumMessage>) = source.collect(ProcessMessagesMapCollector(collector))
}
