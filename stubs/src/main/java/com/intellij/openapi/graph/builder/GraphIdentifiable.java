// Stand-in for the host's graph-library wrapper identities: what a node or edge stays the same as across rebuilds.
package com.intellij.openapi.graph.builder;

public interface GraphIdentifiable {
  interface Node {
    interface Identity {
    }

    /** The identity of a graph node that stands for no model object: the node itself. */
    record OfGraphNode(com.intellij.openapi.graph.base.Node node) implements Identity {
    }
  }

  interface Edge {
    interface Identity {
    }

    /** The identity of a graph edge that stands for no model object: the edge itself. */
    record OfGraphEdge(com.intellij.openapi.graph.base.Edge edge) implements Identity {
    }
  }
}
