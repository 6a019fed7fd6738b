/*
 * Keeps, for each edge, the path found and its edge info in two separate maps; putting again for
 * an edge replaces the earlier entry, and an edge never put gives null.
 */
package graph.layout.router.polyline;

import java.util.LinkedHashMap;

import y.base.Edge;

/**
 * The routes found in a run, as the segments of each edge.
 */
class PathSearchResult {
  private final LinkedHashMap edgeInfos = new LinkedHashMap();
  private final LinkedHashMap paths = new LinkedHashMap();

  Path getPath(Edge edge) {
    return (Path) paths.get(edge);
  }

  void putPath(Edge edge, Path path) {
    paths.put(edge, path);
  }

  EdgeInfo getEdgeInfo(Edge edge) {
    return (EdgeInfo) edgeInfos.get(edge);
  }

  /**
   * The values come back as a live view in the order the edges were first put, not as a copy.
   */
  java.util.Collection getEdgeInfos() {
    return edgeInfos.values();
  }

  void putEdgeInfo(Edge edge, EdgeInfo info) {
    edgeInfos.put(edge, info);
  }
}
