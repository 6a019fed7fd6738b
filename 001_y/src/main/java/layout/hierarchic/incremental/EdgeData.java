/*
 * Declares what the layout reads about one edge: its thickness, priority and crossing cost, port
 * constraints, candidates and groups at each end, its associated node or edge, and direction
 * flags; only the fallback upper same-layer flag has a setter.
 */
package layout.hierarchic.incremental;

import java.util.Collection;

import y.base.Edge;
import y.base.Node;
import y.layout.PortConstraint;

/**
 * Layout data of an edge: its type, port constraints and candidates, groups and drawing values.
 */
public interface EdgeData {
  double getThickness();

  int getCriticalEdgePriority();

  double getCrossingCost();

  byte getType();

  Node getAssociatedNode();

  Edge getAssociatedEdge();

  PortConstraint getSPC();

  PortConstraint getTPC();

  Object getSourcePortGroup();

  Object getTargetPortGroup();

  Collection getSourceCandidates();

  Collection getTargetCandidates();

  Object getSourceGroup();

  Object getTargetGroup();

  Object getGroup();

  boolean isReversed();

  boolean isUpperSameLayerEdge();

  EdgeLayoutDescriptor getEdgeLayoutDescriptor();

  void setFallbackUpperSameLayerEdge(boolean fallback);

  boolean isFallbackUpperSameLayerEdge();
}
