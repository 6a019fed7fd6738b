// Stand-in for the host platform's flow of a composite model known in advance: it gives that model to each collector.
package com.intellij.openapi.fileEditor.impl

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PrecomputedFlow(val model: EditorCompositeModel, fireFirst: Boolean) : Flow<EditorCompositeModel> {
  override suspend fun collect(collector: FlowCollector<EditorCompositeModel>) = collector.emit(model)
}
