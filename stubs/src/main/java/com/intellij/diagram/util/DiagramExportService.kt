// Stand-in for the host's diagram export service (an application service): writes a diagram in a text format.
package com.intellij.diagram.util

import com.intellij.diagram.DiagramBuilder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.ThrowableComputable
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.CompletableFuture

interface DiagramExportService {
  enum class OutputFormat { GRAPHVIZ_DOT, GRAPHVIZ_DOT_WITH_POSITIONS, MERMAID, MX_GRAPH, GRAPHML, PLANTUML }

  fun isExportInProgress(): Boolean
  fun getOutputFormatForCurrentExport(): OutputFormat?
  fun runExportAsync(builder: DiagramBuilder, outputFormat: OutputFormat,
                     outputStreamSupplier: ThrowableComputable<OutputStream, IOException>): CompletableFuture<Void>
  fun generateUrlToOpenInWebEditorAsync(builder: DiagramBuilder, outputFormat: OutputFormat): CompletableFuture<String>

  companion object {
    @JvmStatic fun getInstance(): DiagramExportService = ApplicationManager.getApplication().getService(DiagramExportService::class.java)
  }
}
