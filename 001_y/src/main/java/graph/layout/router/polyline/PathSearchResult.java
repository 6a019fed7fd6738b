package graph.layout.router.polyline;

import java.util.LinkedHashMap;

import y.base.Edge;

/**
 * The routes found in a run, as the segments of each edge.
 */
class PathSearchResult {
  private final LinkedHashMap edgeInfos = new LinkedHashMap();

  EdgeInfo getEdgeInfo(Edge edge) {
    return (EdgeInfo) edgeInfos.get(edge);
  }

  java.util.Collection getEdgeInfos() {
    return edgeInfos.values();
  }

  void putEdgeInfo(Edge edge, EdgeInfo info) {
    edgeInfos.put(edge, info);
  }
}
