// Stand-in for the host platform's declaration of the mode a tool window reaches remote clients in:
// `<toolWindowExtractor id="..." mode="MIRROR"/>`.
package com.intellij.ui.viewModel.extraction

import com.intellij.openapi.extensions.ExtensionPointName

class ToolWindowExtractorEP {
  var id: String = ""
  var mode: ToolWindowExtractorMode = ToolWindowExtractorMode.UNSUPPORTED

  companion object {
    val EP_NAME = ExtensionPointName<ToolWindowExtractorEP>("com.intellij.toolWindowExtractor")
  }
}
