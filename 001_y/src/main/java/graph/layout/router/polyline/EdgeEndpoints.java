/*
 * Holds an edge together with a source node, a target node and an edge list, all set once by the
 * constructor and handed out unchanged through package-private getters.
 */
package graph.layout.router.polyline;

import y.base.Edge;
import y.base.EdgeList;
import y.base.Node;

class EdgeEndpoints {
  private Edge edge;
  private final Node sourceNode;
  private final Node targetNode;
  private EdgeList edgeList;

  EdgeEndpoints(Edge edge, Node sourceNode, Node targetNode, EdgeList edgeList) {
    this.edge = edge;
    this.sourceNode = sourceNode;
    this.targetNode = targetNode;
    this.edgeList = edgeList;
  }

  Edge getEdge() {
    return edge;
  }

  Node getSourceNode() {
    return sourceNode;
  }

  Node getTargetNode() {
    return targetNode;
  }

  EdgeList getEdgeList() {
    return edgeList;
  }

}
