// Stand-in for the host's painter service of graph charts (an application service the diagrams plugin implements):
// the painters of nodes, edges and groups, and the builders of edge styles.
package com.intellij.diagram.v2.painting;

import com.intellij.diagram.v2.dsl.GraphChartEdgeStyleKtBuilderFactory;
import com.intellij.diagram.v2.elements.GraphChartGroupNode;
import com.intellij.diagram.v2.handles.GraphChartHandle;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.ui.SimpleColoredText;
import java.awt.Color;
import javax.swing.Icon;

public interface GraphChartPainterService {
  static GraphChartPainterService getInstance() {
    return ApplicationManager.getApplication().getService(GraphChartPainterService.class);
  }

  <N, E> GraphChartNodePainter.SwingBased<N, E> getLabelWithIconNodePainter(LabelWithIconNodeStyleProvider<N, E> provider);

  <N, E> GraphChartNodePainter.SwingBased<N, E> getUmlNodePainter();

  <N, E> GraphChartEdgePainter<N, E> getDefaultEdgePainter(EdgeStyleProvider<N, E> edgeStyleProvider);

  <N, E> GraphChartGroupNodePainter<N, E> getDefaultGroupNodePainter(GroupNodeStyleProvider<N, E> groupNodeStyleProvider);

  GraphChartEdgePainter.EdgeStyle.Builder createEdgeStyleBuilder();

  GraphChartEdgePainter.EdgeStyle.Builder copyEdgeStyle(GraphChartEdgePainter.EdgeStyle baseEdgeStyle);

  GraphChartEdgeStyleKtBuilderFactory getKtEdgeStyleFactory();

  @FunctionalInterface
  interface LabelWithIconNodeStyleProvider<N, E> {
    LabelWithIcon getLabelWithIcon(GraphChartHandle<N, E> chart, N node);

    /** What a node shows: an icon, a text, on a background of its own if it has one. */
    final class LabelWithIcon {
      private final Icon myIcon;
      private final SimpleColoredText myText;
      private final Color myBackgroundColor;

      public LabelWithIcon(Icon icon, SimpleColoredText text, Color backgroundColor) {
        myIcon = icon;
        myText = text;
        myBackgroundColor = backgroundColor;
      }

      public LabelWithIcon(Icon icon, String text, Color backgroundColor) {
        this(icon, new SimpleColoredText(text), backgroundColor);
      }

      public Icon getIcon() { return myIcon; }

      public SimpleColoredText getText() { return myText; }

      public Color getBackgroundColor() { return myBackgroundColor; }
    }
  }

  @FunctionalInterface
  interface EdgeStyleProvider<N, E> {
    GraphChartEdgePainter.EdgeStyle getEdgeStyle(GraphChartHandle<N, E> chart, E edge);
  }

  @FunctionalInterface
  interface GroupNodeStyleProvider<N, E> {
    GraphChartGroupNodePainter.GroupNodeStyle getGroupNodeStyle(GraphChartHandle<N, E> chart, GraphChartGroupNode<N> groupNode);
  }
}
