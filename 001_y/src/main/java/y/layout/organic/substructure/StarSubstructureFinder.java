package y.layout.organic.substructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.layout.grouping.Grouping;
import y.layout.organic.SmartOrganicLayouter;

/**
 * Finds star-like substructures in the graph.
 */
class StarSubstructureFinder extends VertexLayouterBase {
  private DataProvider edgeDirectednessProvider;

  /**
   * Instantiates a new star substructure finder.
   *
   * @param layouter the organic layouter
   * @param nodeSubsetProvider the node map handed to the base class
   */
  StarSubstructureFinder(final SmartOrganicLayouter layouter, final NodeMap nodeSubsetProvider) {
    super(layouter, nodeSubsetProvider);
    // The configured star size counts the center node, so collectVertices asks for itemCount - 1
    // leaves per group.
    this.itemCount = layouter.getStarSubstructureSize();
  }

  @Override
  List collectVertices(final LayoutGraph g) {
    final byte style = layouter.getStarSubstructureStyle();
    // style 4 takes the edge directedness into account
    final boolean directedStars = style == 4;
    // Only read for style 4; other styles clear the provider so a value from an earlier run cannot
    // split groups by direction.
    edgeDirectednessProvider = directedStars ? g.getDataProvider(SmartOrganicLayouter.EDGE_DIRECTEDNESS_DPKEY) : null;
    // Each returned list holds the grouped leaves followed by the center node, which
    // collectNodeGroups appends last.
    final ArrayList groups = collectNodeGroups(g, itemCount - 1, directedStars);
    final ArrayList result = new ArrayList();
    for (final Iterator iterator = groups.iterator(); iterator.hasNext();) {
      Substructure2 substructure;
      if (directedStars) {
        substructure = new HubGroupLayouter((NodeList) iterator.next(), g, layouter);
      } else {
        // Styles 3 and 8 get typed stars; every other non-directed style falls back to the plain
        // star substructure.
        if (style == 3 || style == 8) {
          substructure = new TypedStar((NodeList) iterator.next(), g, layouter);
        } else {
          substructure = new StarSubstructure((NodeList) iterator.next(), g, layouter);
        }
      }
      result.add(substructure);
    }
    return result;
  }

  /**
   * With type separation disabled, every node reports the same type, so all leaves of a center
   * share one group key.
   */
  protected Object getNodeType(final Node e) {
    if (!layouter.isStarSubstructureTypeSeparationEnabled()) {
      return DEFAULT_VALUE;
    } else {
      return super.getNodeType(e);
    }
  }

  /**
   * Collects the node groups that form star substructures.
   *
   * Each node with enough adjacent edges is treated as a possible center. Its degree-one neighbors are grouped by
   * {@link #groupNeighborsByEdge(y.base.Node, y.layout.grouping.Grouping, boolean) groupNeighborsByEdge}; every group
   * with at least the minimal size gets the center node appended and is added to the result.
   *
   * @param g The LayoutGraph.
   * @param minItemsSize The minimal number of adjacent nodes.
   * @param directedStars Flag that indicates whether directed edges are considered.
   * @return A list with all identified node groups.
   */
  private ArrayList collectNodeGroups(final LayoutGraph g, final int minItemsSize, final boolean directedStars) {
    // A star needs at least two leaves; with a configured size below 3 this throws before any node
    // is visited.
    if (minItemsSize < 2) throw new IllegalArgumentException("Minimum child count must be greater than or equal to 2");
    ArrayList neighborGroups;

    // fast access grouping
    Grouping grp = new Grouping(g);
    neighborGroups = new ArrayList();
    NodeCursor nodes = g.nodes();
    while (nodes.ok()) {
      Node n = nodes.node();
      // For directed stars the center may be a group node or fixed; otherwise it must be movable
      // and not a group node.
      if (n.degree() >= minItemsSize && (directedStars || isMovable(n) && !grp.isGroupNode(n))) {
        // process group
        NodeList[] neighbors = groupNeighborsByEdge(n, grp, directedStars);
        for (int i = 0; i < neighbors.length; i++) {
          // Groups below the minimal size are dropped here, so a center can contribute zero, one
          // or several groups.
          if (neighbors[i].size() >= minItemsSize) {
            // group
            neighbors[i].add(n);
            neighborGroups.add(neighbors[i]);
          }
        }
      }
      nodes.next();
    }
    // The grouping view is only needed while scanning and is released before returning.
    grp.dispose();
    return neighborGroups;
  }

  /**
   * Groups the degree-one neighbors of a node.
   *
   * Only neighbors that are no group nodes, share the parent of the node, lie in the same partition and are movable
   * are considered. Neighbors are grouped by node type and, for directed stars, by edge direction.
   *
   * If directed edges are considered or there is at most one group, all groups are returned; otherwise only the
   * largest group is returned.
   *
   * @param n The center node whose neighbors are grouped.
   * @param grp The provided grouping view.
   * @param directedStars Flag that indicates whether directed edges are considered.
   * @return The groups of neighbor nodes.
   */
  private NodeList[] groupNeighborsByEdge(final Node n, final Grouping grp, final boolean directedStars) {
    List groups = new ArrayList();
    Map neighbors = new HashMap();
    Node groupParent = grp.getParent(n);
    EdgeCursor edges = n.edges();
    while (edges.ok()) {
      Edge e = edges.edge();
      Node neighbor = e.opposite(n);
      // nodes outside any group have a null parent, so top-level neighbors match a top-level center node
      if (neighbor.degree() == 1 && !grp.isGroupNode(neighbor) && grp.getParent(neighbor) == groupParent &&
              inSamePartition(neighbor, n) && isMovable(neighbor)) {
        // A missing provider or a value of 0 marks the edge undirected, so it joins the undirected
        // group for that type.
        boolean directed = directedStars && edgeDirectednessProvider != null && edgeDirectednessProvider.getDouble(e) != 0;
        Object nodeTypeKey = getNodeType(neighbor);
        // The key combines center, leaf type and, for directed edges, whether the edge leaves the
        // center; equal keys share one list.
        NeighborKey nk = new NeighborKey(n, e, nodeTypeKey, directed);
        // neighbor with current type already exists?
        if (neighbors.containsKey(nk)) {
          // another neighbor has the same type as the current neighbor
          ((NodeList) neighbors.get(nk)).add(neighbor);
        } else {
          // no neighbor with current type and direction exists, yet
          neighbors.put(nk, new NodeList(neighbor));
          // add group to parent list
          groups.add(nk);
        }
      }
      edges.next();
    }

    // Undirected mode keeps only the largest group; ties keep the first group met in edge order.
    // Directed mode keeps every group.
    if (groups.size() <= 1 || directedStars) {
      NodeList[] result = new NodeList[groups.size()];
      for (int i = 0; i < groups.size(); i++) {
        result[i] = (NodeList) neighbors.get(groups.get(i));
      }
      return result;
    } else {
      NodeList[] result = new NodeList[1];
      int bsize = 0;
      for (int i = 0; i < groups.size(); i++) {
        NodeList g = (NodeList) neighbors.get(groups.get(i));
        if (g.size() > bsize) {
          bsize = g.size();
          result[0] = g;
        }
      }
      return result;
    }
  }

  private static class NeighborKey {
    private final Node node;
    private final Object typeKey;
    private final boolean directed;
    private final boolean outgoing;

    NeighborKey(Node node, Edge e, Object nodeTypeKey, boolean directed) {
      this.node = node;
      this.typeKey = nodeTypeKey;
      this.directed = directed;
      // Undirected keys always have outgoing false, so in and out edges fall into the same group.
      this.outgoing = directed && e.source() == node;
    }

    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      final NeighborKey that = (NeighborKey) o;

      if (directed != that.directed) return false;
      if (outgoing != that.outgoing) return false;
      if (!node.equals(that.node)) return false;
      // typeKey must be non-null here, whereas hashCode tolerates null.
      return typeKey.equals(that.typeKey);
    }

    public int hashCode() {
      int result = node.hashCode();
      result = 31 * result + (typeKey != null ? typeKey.hashCode() : 0);
      result = 31 * result + (directed ? 1 : 0);
      result = 31 * result + (outgoing ? 1 : 0);
      return result;
    }
  }
}
