package y.layout.orthogonal.edgelabel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.layout.LayoutGraph;

/**
 * The edge data the orthogonal stages share: for each edge its {@link EdgeType}, and groups of
 * edges that share one path (a primary edge and its secondaries). As the post-processor of a
 * layout it gives each secondary edge the path of its primary.
 */
public class EdgeDirectionMap {
  private final Map types = new HashMap();
  private final Map primaries = new HashMap();
  private LayoutGraph graph;
  private EdgeMap descriptors;

  public EdgeType getEdgeType(Edge e) {
    return (EdgeType) types.get(e);
  }

  /** Lets the secondary edge share the path of the primary one. */
  public void addToGroup(Edge primary, Edge secondary) {
    // The primary is entered under itself too, so getFlags marks it as belonging to a group.
    primaries.put(primary, primary);
    primaries.put(secondary, primary);
  }

  /** The edge whose path the edge shares (itself for a primary or an edge of no group). */
  public Edge getPrimary(Edge e) {
    Edge primary = (Edge) primaries.get(e);
    // Never null: an edge of no group is its own primary.
    return primary != null ? primary : e;
  }

  public boolean isSecondary(Edge e) {
    return getPrimary(e) != e;
  }

  /** The descriptors of the edges (copies the core made), for the stages that read them. */
  public void setDescriptors(EdgeMap descriptors) {
    this.descriptors = descriptors;
  }

  /** The group data, as the label stage reads it. */
  public EdgeDirectionMap getLabelData() {
    return this;
  }

  /** Gives the secondary edges their primary's path on the graph laid out. */
  public void restore(LayoutGraph graph) {
    apply(graph);
  }

  /** Forgets the graph, the types and the groups. */
  public void dispose(LayoutGraph graph) {
    types.clear();
    primaries.clear();
    descriptors = null;
    this.graph = null;
  }

  /** How many edges the edge's type and group hold (0: the edge has neither). */
  public int getCount(Edge e) {
    int count = types.containsKey(e) ? 1 : 0;
    for (java.util.Iterator it = primaries.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      // Counts the secondaries, that is, entries pointing at e under another key: a typed primary
      // with two secondaries gives 3.
      count += entry.getValue() == e && entry.getKey() != e ? 1 : 0;
    }
    return count;
  }

  /** The pieces an edge was cut into take its type, and the edge's group takes the pieces. */
  public void subdivide(Edge e, Edge[] pieces) {
    for (int i = 0; i < pieces.length; i++) {
      // Pieces take only what the edge has; the edge keeps its own entries.
      if (types.containsKey(e)) {
        types.put(pieces[i], types.get(e));
      }
      if (primaries.containsKey(e)) {
        // Pieces join the group of e's primary, so the pieces of a secondary point at the group's
        // primary, not at e.
        primaries.put(pieces[i], getPrimary(e));
      }
    }
  }

  /** Takes the graph the map is used on and the edges whose groups count (null: all). */
  public void prepare(LayoutGraph graph, Set edges) {
    this.graph = graph;
    if (edges != null) {
      // Entries are removed from the map itself; secondaries that remain still point at a primary
      // dropped here.
      primaries.keySet().retainAll(edges);
    }
  }

  /** By edge index of the prepared graph, whether the edge belongs to a group. */
  public boolean[] getFlags() {
    // Without a prepared graph the array is empty.
    boolean[] flags = new boolean[graph != null ? graph.E() : 0];
    for (EdgeCursor ec = graph != null ? graph.edges() : null; ec != null && ec.ok(); ec.next()) {
      flags[ec.edge().index()] = primaries.containsKey(ec.edge());
    }
    return flags;
  }

  /** The group data, as the label handler reads it. */
  public EdgeDirectionMap getEdgeDirections() {
    return this;
  }

  /** Gives each secondary edge of the graph the path of its primary, where both join the same nodes. */
  public void apply(LayoutGraph graph) {
    for (EdgeCursor ec = new EdgeList(graph.edges()).edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Edge primary = getPrimary(e);
      // Only where the primary is still in the graph and runs between the same source and target;
      // a reversed or reattached pair keeps its own path.
      if (primary != e && graph.contains(primary) && primary.source() == e.source() && primary.target() == e.target()) {
        graph.setPath(e, graph.getPathList(primary));
      }
    }
  }
}
