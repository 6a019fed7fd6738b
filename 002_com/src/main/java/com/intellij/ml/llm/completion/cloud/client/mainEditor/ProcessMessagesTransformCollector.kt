package com.intellij.ml.llm.completion.cloud.client.mainEditor

import com.intellij.ml.inline.completion.impl.StreamingProposal
import com.intellij.ml.inline.completion.impl.diagnostic.CloudStopReason
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * The buffer refs and stop reason are passed in, so state outlives one collector and can be read
 * by whoever made them.
 */
class ProcessMessagesTransformCollector(
    val downstream: FlowCollector<StreamingProposal.Data>,
    val firstCompletion: Ref.ObjectRef<MellumMessage.Completion?>,
    val restCompletion: Ref.ObjectRef<MellumMessage.Completion?>,
    val firstFilter: Ref.ObjectRef<MellumMessage.Filter?>,
    val restFilter: Ref.ObjectRef<MellumMessage.Filter?>,
    val stopReasonReference: AtomicReference<CloudStopReason>,
    val waitForControl: Boolean
) : FlowCollector<MellumMessage> {
    override suspend fun emit(value: MellumMessage) {
        // Buffer the latest completion and filter messages until a pair is ready to be emitted
        when (value) {
            is MellumMessage.Completion.First -> firstCompletion.element = value
            is MellumMessage.Completion.Rest -> restCompletion.element = value
            is MellumMessage.Filter.First -> firstFilter.element = value
            is MellumMessage.Filter.Rest -> restFilter.element = value
            is MellumMessage.Meta -> stopReasonReference.set(CloudStopReason.fromValue(value.stopReason))
        }
        // The First and Rest pairs are checked independently, so one message can trigger at most
        // one emit per pair.
        if (MellumClient.processMessagesReadyForEmit(waitForControl, firstCompletion.element, firstFilter.element)) {
            // The slot is only set from Completion.First, so the cast holds once the readiness
            // check passes with it non-null.
            val unfilteredProposal = firstCompletion.element as MellumMessage.Completion.First
            downstream.emit(
                StreamingProposal.Data(
                    unfilteredProposal.completion,
                    MellumClient.buildDetailsHolder(
                        unfilteredProposal.completion,
                        unfilteredProposal.meta,
                        firstFilter.element,
                        stopReasonReference
                    )
                )
            )
            // Clearing both slots after emitting means each buffered pair is emitted once; a later
            // filter alone cannot re-emit the old completion.
            firstCompletion.element = null
            firstFilter.element = null
        }
        if (MellumClient.processMessagesReadyForEmit(waitForControl, restCompletion.element, restFilter.element)) {
            val unfilteredProposal = restCompletion.element as MellumMessage.Completion.Rest
            downstream.emit(
                StreamingProposal.Data(
                    unfilteredProposal.completion,
                    MellumClient.buildDetailsHolder(
                        unfilteredProposal.completion,
                        unfilteredProposal.meta,
                        restFilter.element,
                        stopReasonReference
                    )
                )
            )
            restCompletion.element = null
            restFilter.element = null
        }
    }
}
