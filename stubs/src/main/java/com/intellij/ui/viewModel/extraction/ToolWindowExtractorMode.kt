// Stand-in for the host platform's ways a tool window reaches remote clients: mirrored, one per client, drawn on
// the backend and sent (projector), or not at all.
package com.intellij.ui.viewModel.extraction

enum class ToolWindowExtractorMode {
  MIRROR, PER_CLIENT, FALLBACK, PROJECTOR_STEALING, PROJECTOR_INSTANCING, DISABLE, UNSUPPORTED;

  fun isUnsupported(): Boolean = this == UNSUPPORTED
}
