/*
 * Sends each diagram export request to the exporter for its output format and marks a graph export
 * as running until that request's future completes. Both public export methods go through
 * runExport. It turns on the shared export-mode flag and records the requested format before the
 * exporter starts. It clears both when the exporter's future completes, normally or exceptionally.
 * While an export runs, other code can check isExportInProgress and
 * getOutputFormatForCurrentExport.
 */
package com.intellij.uml.export

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.util.DiagramExportService
import com.intellij.diagram.util.DiagramExportService.OutputFormat
import com.intellij.diagram.util.DiagramExportService.OutputFormat.GRAPHML
import com.intellij.diagram.util.DiagramExportService.OutputFormat.GRAPHVIZ_DOT
import com.intellij.diagram.util.DiagramExportService.OutputFormat.GRAPHVIZ_DOT_WITH_POSITIONS
import com.intellij.diagram.util.DiagramExportService.OutputFormat.MERMAID
import com.intellij.diagram.util.DiagramExportService.OutputFormat.MX_GRAPH
import com.intellij.diagram.util.DiagramExportService.OutputFormat.PLANTUML
import com.intellij.openapi.graph.services.GraphExportService
import com.intellij.openapi.util.ThrowableComputable
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.CompletableFuture

internal class DiagramExportServiceImpl : DiagramExportService {

  /**
   * Volatile so that a format written by the thread starting an export is seen by threads that
   * read it or complete the future.
   */
  @Volatile
  private var myCurrentRequestedExportFormat: OutputFormat? = null

  override fun isExportInProgress(): Boolean = GraphExportService.getInstance().isExportMode

  override fun getOutputFormatForCurrentExport(): OutputFormat? = myCurrentRequestedExportFormat

  override fun runExportAsync(
    builder: DiagramBuilder,
    outputFormat: OutputFormat,
    outputStreamSupplier: ThrowableComputable<OutputStream, IOException>,
  ): CompletableFuture<Void> {
    return runExport(builder, outputFormat) { findRequestedExporter(outputFormat).runExportAsync(builder, outputFormat, outputStreamSupplier) }
  }

  override fun generateUrlToOpenInWebEditorAsync(builder: DiagramBuilder, outputFormat: OutputFormat): CompletableFuture<String> {
    return runExport(builder, outputFormat) {
      findRequestedExporter(outputFormat).generateUrlToOpenInWebEditorAsync(builder, outputFormat)
    }
  }

  /**
   * The flag and format are set before run() is called, so the exporter and the builder can see
   * them from the start of the export.
   */
  private fun <R> runExport(builder: DiagramBuilder,
                            outputFormat: OutputFormat,
                            run: () -> CompletableFuture<R>): CompletableFuture<R> {
    GraphExportService.getInstance().isExportMode = true
    myCurrentRequestedExportFormat = outputFormat
    // whenComplete returns a new future that completes only after the reset action has run, so a
    // caller waiting on it already sees the flags cleared.
    return run().whenComplete { _, _ ->
      GraphExportService.getInstance().isExportMode = false
      myCurrentRequestedExportFormat = null
    }
  }

  /**
   * The when is exhaustive over the enum. Both Graphviz formats share one exporter, which receives
   * the exact format with each call.
   */
  private fun findRequestedExporter(outputFormat: OutputFormat): BaseDiagramExporter {
    return when (outputFormat) {
      GRAPHVIZ_DOT, GRAPHVIZ_DOT_WITH_POSITIONS -> GraphvizExporter
      MERMAID -> MermaidExporter
      MX_GRAPH -> MxgraphExporter
      GRAPHML -> GraphmlExporter
      PLANTUML -> PlantumlExporter
    }
  }
}
