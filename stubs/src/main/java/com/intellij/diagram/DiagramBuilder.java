// Stand-in for the host's diagram builder: one shown diagram, its graph, view, data and presentation models.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.NodeGroupDescriptor;
import com.intellij.openapi.graph.builder.edges.CollapsedEdge;
import com.intellij.openapi.graph.threading.GraphActionExecutor;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.uml.DiagramUpdateQueryParams;
import java.awt.Point;
import java.util.Collection;

public interface DiagramBuilder extends Disposable, UserDataHolder {
  GraphActionExecutor getActionExecutor();

  Project getProject();

  Graph2D getGraph();

  Graph2DView getView();

  Collection<DiagramNode<?>> getNodeObjects();

  Node getNode(DiagramNode<?> nodeObject);

  DiagramNode<?> getNodeObject(Node node);

  Collection<DiagramEdge<?>> getEdgeObjects();

  Edge getEdge(DiagramEdge<?> edgeObject);

  DiagramEdge<?> getEdgeObject(Edge edge);

  Node getGroupNode(NodeGroupDescriptor groupDescriptor);

  NodeGroupDescriptor getGroupNodeObject(Node node);

  Collection<NodeGroupDescriptor> getGroupNodeObjects();

  Edge getCollapsedEdge(CollapsedEdge collapsedEdge);

  CollapsedEdge getCollapsedEdgeObject(Edge edge);

  Collection<CollapsedEdge> getCollapsedEdgeObjects();

  boolean doAllowEdgeCreation();

  void setAllowEdgeCreation(boolean allow);

  /** The state of the diagram as it would be saved: its provider, original element and node positions. */
  default DiagramState getPresentation() {
    return DiagramState.of(this);
  }

  DiagramPresentationModel getPresentationModel();

  DiagramDataModel<?> getDataModel();

  DiagramProvider<?> getProvider();

  DiagramFileEditor getEditor();

  void setEditor(DiagramFileEditor editor);

  DocumentReference getDocumentReference();

  DiagramUpdateQueryParams queryUpdate();

  void update(boolean rebuildModel, boolean relayout);

  boolean isPopupMode();

  JBPopup getPopup();

  void setPopup(JBPopup popup);

  void relayout();

  void updateGraph();

  void initialize();

  void updateView();

  void createDraggedNode(DiagramNode<?> node, String nodeName, Point point);

  void requestFocus();

  double getZoom();

  void setZoom(double zoom);

  void notifyOtherBuilders();

  GraphBuilder<DiagramNode<?>, DiagramEdge<?>> getGraphBuilder();

  EditorColorsScheme getColorScheme();
}
