/*
 * Defines the edge styles and the chart setup for a graph of module dependencies.
 * getModuleChartConfiguration builds a chart from a ModuleGraphModel's project and graph. Each
 * node is drawn as its icon and name, with the name as its tooltip. Each edge is styled by
 * getEdgeStyleForModuleEdge. The chart gets two toggle actions and a hierarchic left-to-right
 * layout, and it disposes the model when the chart is disposed. getEdgeStyleForModuleEdge picks
 * one of the top-level styles by connection type and recolours test dependencies.
 */
package com.intellij.uml.java.project.v2

import com.intellij.codeInsight.hint.HintUtil
import com.intellij.diagram.DiagramColors
import com.intellij.diagram.v2.GraphChartConfiguration
import com.intellij.diagram.v2.GraphChartFactory
import com.intellij.diagram.v2.actions.GraphChartToolbarAction
import com.intellij.diagram.v2.dsl.GraphChartEdgeStyleKtBuilderFactory
import com.intellij.diagram.v2.layout.GraphChartLayoutOrientation
import com.intellij.diagram.v2.layout.GraphChartLayoutService
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeArrowType
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeLineType
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeStyle
import com.intellij.diagram.v2.painting.GraphChartPainterService.LabelWithIconNodeStyleProvider.LabelWithIcon
import com.intellij.icons.AllIcons
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.uml.java.project.ModuleItem

/**
 * Every style below puts a delta arrow on the source end. They differ only in colour key, width
 * and dashing.
 */
val MODULE: EdgeStyle =
    GraphChartEdgeStyleKtBuilderFactory.instance.edgeStyle {
      lineColorKey = DiagramColors.GENERALIZATION_EDGE
      sourceArrow = arrow(EdgeArrowType.DELTA)
    }

/**
 * Unlike the others, this sets no colour key. It is set apart by a line width of 2.
 */
val COLORED_MODULE: EdgeStyle =
    GraphChartEdgeStyleKtBuilderFactory.instance.edgeStyle {
      lineWidth = 2
      sourceArrow = arrow(EdgeArrowType.DELTA)
    }

/**
 * Has the same settings as MODULE but is a separate object, chosen for LIB connections.
 */
val LIB: EdgeStyle =
    GraphChartEdgeStyleKtBuilderFactory.instance.edgeStyle {
      lineColorKey = DiagramColors.GENERALIZATION_EDGE
      sourceArrow = arrow(EdgeArrowType.DELTA)
    }

/**
 * The dashed styles are used for the LIB_IMPLICIT and MODULE_IMPLICIT connection types.
 */
val LIB_IMPLICIT: EdgeStyle =
    GraphChartEdgeStyleKtBuilderFactory.instance.edgeStyle {
      lineColorKey = DiagramColors.GENERALIZATION_EDGE
      lineType = EdgeLineType.DASHED
      sourceArrow = arrow(EdgeArrowType.DELTA)
    }

val MODULE_IMPLICIT: EdgeStyle =
    GraphChartEdgeStyleKtBuilderFactory.instance.edgeStyle {
      lineColorKey = DiagramColors.GENERALIZATION_EDGE
      lineType = EdgeLineType.DASHED
      sourceArrow = arrow(EdgeArrowType.DELTA)
    }

/**
 * Uses the error colour key and sets a solid line explicitly, so cycles stand out from the dashed
 * implicit edges.
 */
val CIRCLE_DEPENDENCY: EdgeStyle =
    GraphChartEdgeStyleKtBuilderFactory.instance.edgeStyle {
      lineColorKey = HintUtil.ERROR_COLOR_KEY
      lineType = EdgeLineType.SOLID
      sourceArrow = arrow(EdgeArrowType.DELTA)
    }

fun getModuleChartConfiguration(graphModel: ModuleGraphModel): GraphChartConfiguration<ModuleItem, ModuleEdge> {
  return GraphChartFactory.getInstance().graphChart(graphModel.project, graphModel.graph) {
    // The seed module's presentable name becomes the chart title.
    setChartTitle(graphModel.seedModule.presentableName)
    setChartIcon(AllIcons.ObjectBrowser.FlattenModules)
    setChartTypeName("Modules")
    nodePainter {
      labelWithIconNodePainter { _, node ->
        LabelWithIcon(node.icon, node.name, null)
      }
    }
    edgePainter {
      defaultEdgePainter { _, edge ->
        getEdgeStyleForModuleEdge(graphModel, edge)
      }
    }
    tooltipProvider {
      htmlBasedNodeTooltip { _, node ->
        HtmlChunk.text(node.name)
      }
    }

    // Both toggles get the same graphModel that backs this chart.
    setToolbarActions(mutableListOf<GraphChartToolbarAction<ModuleItem, ModuleEdge>>(ToggleShowTestDependencies(graphModel), ToggleShowLibraries(graphModel)))

    initialViewSettings {
      currentLayouter = GraphChartLayoutService.getInstance().hierarchicGroupBfsLayeredLayouter
      currentLayoutOrientation = GraphChartLayoutOrientation.LEFT_TO_RIGHT
    }

    // Ties the model's lifetime to the chart: closing the chart disposes the model passed in here.
    addDisposeListener(null) {
      Disposer.dispose(graphModel)
    }
  }
}

fun getEdgeStyleForModuleEdge(
  graphModel: ModuleGraphModel,
  edge: ModuleEdge,
): EdgeStyle {
  // This `when` is an expression, so it must cover every connection type. Adding a new type
  // without a branch here will not compile.
  val edgeStyle = when (edge.connectionType) {
    ModuleConnectionType.MODULE -> MODULE
    ModuleConnectionType.COLORED_MODULE -> COLORED_MODULE
    ModuleConnectionType.LIB -> LIB
    ModuleConnectionType.LIB_IMPLICIT -> LIB_IMPLICIT
    ModuleConnectionType.MODULE_IMPLICIT -> MODULE_IMPLICIT
    ModuleConnectionType.CIRCLE_DEPENDENCY -> CIRCLE_DEPENDENCY
  }
  // A test dependency keeps the base style's width, dashing and arrow, and only its colour key is
  // replaced on a copy. For example, a test LIB_IMPLICIT edge is drawn dashed in the realization
  // colour. The shared constants are not changed.
  return if (graphModel.isTestDependency(edge)) {
    GraphChartEdgeStyleKtBuilderFactory.instance.copy(edgeStyle) {
      lineColorKey = DiagramColors.REALIZATION_EDGE
    }
  } else {
    edgeStyle
  }
}
