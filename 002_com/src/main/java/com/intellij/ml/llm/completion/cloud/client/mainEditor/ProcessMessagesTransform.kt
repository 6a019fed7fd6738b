package com.intellij.ml.llm.completion.cloud.client.mainEditor

import com.intellij.ml.inline.completion.impl.StreamingProposal
import com.intellij.ml.inline.completion.impl.diagnostic.CloudStopReason
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds the shared buffers so the caller keeps the same refs it passed in and can inspect them
 * after collection.
 */
class ProcessMessagesTransform(
    private val source: Flow<MellumMessage>,
    private val firstCompletion: Ref.ObjectRef<MellumMessage.Completion?>,
    private val restCompletion: Ref.ObjectRef<MellumMessage.Completion?>,
    private val firstFilter: Ref.ObjectRef<MellumMessage.Filter?>,
    private val restFilter: Ref.ObjectRef<MellumMessage.Filter?>,
    private val stopReasonReference: AtomicReference<CloudStopReason>,
    private val waitForControl: Boolean
) {
    /**
     * Builds a fresh collector per call, but all calls share the same buffer refs.
     */
    suspend fun collectTo(downstream: FlowCollector<StreamingProposal.Data>) = source.collect(
        ProcessMessagesTransformCollector(
            downstream,
            firstCompletion,
            restCompletion,
            firstFilter,
            restFilter,
            stopReasonReference,
            waitForControl
        )
    )
}
