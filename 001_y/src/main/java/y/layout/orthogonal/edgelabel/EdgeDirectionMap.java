package y.layout.orthogonal.edgelabel;

import java.util.HashMap;
import java.util.Map;

import y.base.Edge;

/**
 * The edge data the orthogonal stages share: for each edge its {@link EdgeType}.
 */
public class EdgeDirectionMap {
  private final Map types = new HashMap();

  public EdgeType getEdgeType(Edge e) {
    return (EdgeType) types.get(e);
  }

  public void setEdgeType(Edge e, EdgeType type) {
    types.put(e, type);
  }
}
