// Stand-in for the host's view handle of a graph chart: its painters, settings, zoom, canvas and listeners.
package com.intellij.diagram.v2.handles;

import com.intellij.diagram.v2.listeners.GraphChartCanvasListener;
import com.intellij.diagram.v2.listeners.GraphChartRemoveListener;
import com.intellij.diagram.v2.painting.GraphChartEdgePainter;
import com.intellij.diagram.v2.painting.GraphChartGroupNodePainter;
import com.intellij.diagram.v2.painting.GraphChartNodePainter;
import com.intellij.diagram.v2.painting.GraphChartTooltipProvider;
import com.intellij.diagram.v2.tweaks.GraphChartMutableViewSettings;
import com.intellij.diagram.v2.tweaks.GraphChartUIParams;
import com.intellij.openapi.Disposable;
import java.awt.geom.Rectangle2D;
import javax.swing.JComponent;

public interface GraphChartViewHandle<N, E> {
  GraphChartNodePainter<N, E> getNodePainter();

  GraphChartEdgePainter<N, E> getEdgePainter();

  GraphChartGroupNodePainter<N, E> getGroupNodePainter();

  GraphChartTooltipProvider<N, E> getTooltipProvider();

  GraphChartMutableViewSettings getChartViewSettings();

  GraphChartUIParams<N, E> getUIParams();

  double getZoom();

  void setZoom(double zoom);

  JComponent getCanvasComponent();

  Rectangle2D.Double getNodeBoundingBoxInWorld(N node);

  boolean addCanvasListener(Disposable parent, GraphChartCanvasListener<N, E> canvasListener);

  boolean removeCanvasListener(GraphChartCanvasListener<N, E> canvasListener);

  boolean addRemoveListener(Disposable parent, GraphChartRemoveListener<N, E> removeListener);

  boolean removeRemoveListener(GraphChartRemoveListener<N, E> removeListener);
}
