/*
 * Finds movable degree-two nodes whose two neighbors form the same end pair, and turns each large
 * enough batch into a layout substructure. collectVertices stores the graph and its directedness
 * and preferred-length providers, and installs a wrapping preferred-length provider backed by a
 * shared edge map. It then groups nodes by a key of end nodes, node type and direction, and builds
 * a ReplacedSubstructure or BridgeSubstructure per batch that uses that map. layoutVertices
 * depends on the fields set by collectVertices and puts the stored provider back before
 * delegating.
 */
package y.layout.organic.substructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;
import y.layout.LayoutGraph;
import y.layout.grouping.Grouping;
import y.layout.organic.SmartOrganicLayouter;
import y.util.DataProviderAdapter;
import y.util.Maps;

/**
 * This layout context handles groups of degree-two nodes that connect
 * the same pair of neighbor nodes.
 */
class ParallelSubstructure extends VertexLayouterBase
{
  private LayoutGraph graph;
  private DataProvider preferredLengths;
  private DataProvider directedness;

  ParallelSubstructure(SmartOrganicLayouter layouter, NodeMap typeMap)
  {
    super(layouter, typeMap);
    // itemCount is the minimum batch size. Values below three also switch on the reserved-node
    // check during grouping.
    this.itemCount = layouter.getParallelSubstructureSize();
  }


  public void layoutVertices()
  {
    // collectVertices replaced the preferred-length provider with its wrapper, so the stored one
    // is restored here, or the key is removed when there was none.
    if (preferredLengths != null) {
      graph.addDataProvider(SmartOrganicLayouter.PREFERRED_EDGE_LENGTH_DATA,
                            preferredLengths);
    } else {
      graph.removeDataProvider(SmartOrganicLayouter.PREFERRED_EDGE_LENGTH_DATA);
    }
    super.layoutVertices();
  }

  protected Object getNodeType(Node node)
  {
    // With separation off, every node reports the same type, so keys differ only in end nodes and
    // direction.
    if (!layouter.isParallelSubstructureTypeSeparationEnabled()) {
      return DEFAULT_VALUE;
    }
    return super.getNodeType(node);
  }

  List collectVertices(final LayoutGraph graph)
  {
    this.graph = graph;
    this.directedness = graph.getDataProvider(SmartOrganicLayouter.
                                              EDGE_DIRECTEDNESS_DPKEY);
    this.preferredLengths = graph.getDataProvider(SmartOrganicLayouter.
                                                  PREFERRED_EDGE_LENGTH_DATA);
    // Lengths that the substructures write into prefLengthMap apply to an edge only when the
    // stored provider has no value for that edge.
    final EdgeMap prefLengthMap = Maps.createHashedEdgeMap();
    graph.addDataProvider(SmartOrganicLayouter.PREFERRED_EDGE_LENGTH_DATA,
                          new DataProviderAdapter()
    {
      public double getDouble(Object dataHolder)
      {
        if (preferredLengths != null &&
            preferredLengths.get(dataHolder) != null) {
          return preferredLengths.getDouble(dataHolder);
        }
        return prefLengthMap.getDouble(dataHolder);
      }

      public Object get(Object dataHolder)
      {
        if (preferredLengths != null &&
            preferredLengths.get(dataHolder) != null) {
          return preferredLengths.get(dataHolder);
        }
        return prefLengthMap.get(dataHolder);
      }
    });

    List layouts = new ArrayList();

    NodeMap mapping = Maps.createHashedNodeMap();
    NodeList[] grouped = groupChainNodes(graph, mapping);
    final byte style = layouter.getParallelSubstructureStyle();
    for (int i = 0; i < grouped.length; i++) {
      SubstructureKey key = (SubstructureKey) mapping.get(grouped[i].firstNode());
      LayoutSubstructure layout;
      // Style 2, or fewer than four nodes, gives a ReplacedSubstructure; otherwise a
      // BridgeSubstructure is built, with the star layouter for style 3 and spread edges when the
      // key was marked. Example: five nodes under style 3 give a star bridge, while three nodes
      // always give a replacement.
      if (style == 2 ||
          grouped[i].size() < 4) {
        layout = new ReplacedSubstructure(key.source, key.target, grouped[i],
                                          graph, layouter,
                                          prefLengthMap);
      } else {
        layout =
            new BridgeSubstructure(key.source, key.target, grouped[i], graph,
                                   layouter, prefLengthMap,
                                   style == 3, key.isMarked());
      }
      layouts.add(layout);
    }
    return layouts;
  }

  private SubstructureKey createKey(final Node v, final Node w, final Node u,
                                    final HashSet reservedNodes)
  {
    // Both edges lead to the same neighbor, so there is no distinct end pair.
    if (w == u) {
      return null;
    }

    // edge v -> w
    final Edge ew = v.getEdge(w);
    final boolean wd = directedness != null &&
                       directedness.getDouble(ew) != 0;
    // edge v -> u
    final Edge eu = v.getEdge(u);
    final boolean ud = directedness != null &&
                       directedness.getDouble(eu) != 0;

    Object type = getNodeType(v);
    // When itemCount is below three, v gets no key if either neighbor has degree two and was
    // already put into a batch earlier in node order.
    if (itemCount >= 3 || reservedNodes == null ||
        (w.degree() != 2 || !reservedNodes.contains(w)) &&
        (u.degree() != 2 || !reservedNodes.contains(u))) {
      // If both edges are undirected, the key is an unordered pair that the key constructor
      // normalizes. If both are directed, a key is made only when the edges pass through v, such
      // as w to v to u, and it is oriented along that direction. Mixed directedness, or two edges
      // that both enter or both leave v, gives null.
      if (!wd && !ud) {
        return new SubstructureKey(w, u, type, false);
      } else if (wd && ud) {
        if (ew.target() == v && eu.source() == v) {
          return new SubstructureKey(ew.source(), eu.target(), type, true);
        } else if (ew.source() == v && eu.target() == v) {
          return new SubstructureKey(eu.source(), ew.target(), type, true);
        }
      }
    }
    return null;
  }

  private NodeList[] groupChainNodes(final LayoutGraph graph, NodeMap mapping)
  {
    // group nodes of degree 2
    final Grouping grouping = new Grouping(graph);
    final NodeList[] grouped;
    final Map groupedNodes = new HashMap();
    final YList groupKeys = new YList();

    final HashSet reservedNodes = itemCount < 3 ? new HashSet() : null;
    final NodeCursor nodes = graph.nodes();
    for (; nodes.ok(); nodes.next()) {
      final Node v = nodes.node();

      if (!isMovable(v)) {
        continue;
      }
      if (v.degree() != 2) {
        continue;
      }
      // self loop check
      if (v.edges().edge().isSelfLoop()) {
        continue;
      }
      // skip group nodes
      if (grouping.isGroupNode(v)) {
        continue;
      }
      final NodeList neighbors = new NodeList(v.neighbors());
      final Node w = neighbors.firstNode();
      final Node u = neighbors.lastNode();

      final Node group = grouping.getParent(v);

      // build batch identifying key
      final SubstructureKey key = createKey(v, w, u, reservedNodes);
      if (key == null) {
        continue;
      }
      // check if the nodes are in same group
      if (group != grouping.getParent(w) ||
          group != grouping.getParent(u)) {
        continue;
      }
      // check if the key-nodes are in same partition group
      if (!inSamePartition(v, w) || !inSamePartition(v, u)) {
        continue;
      }
      // add to node batch
      if (groupedNodes.containsKey(key)) {
        NodeList batch = (NodeList) groupedNodes.get(key);
        batch.add(v);
      } else {
        groupedNodes.put(key, new NodeList(v));
        groupKeys.add(key);
      }
      mapping.set(v, key);
      if (reservedNodes != null) {
        reservedNodes.add(v);
      }
    }
    // remove batches that are too small
    for (Iterator it = groupKeys.iterator(); it.hasNext();) {
      NodeList nodeList = (NodeList) groupedNodes.get(it.next());
      if (nodeList.size() < itemCount) {
        it.remove();
      }
    }
    // assemble final structure
    grouped = new NodeList[groupKeys.size()];
    int insertPos = 0;
    boolean bridgeInfo = false;
    Map bridgeGroups = new HashMap();
    for (Iterator it = groupKeys.iterator(); it.hasNext();) {
      SubstructureKey key = (SubstructureKey) it.next();
      // Re-keying with the default type puts batches that share end nodes and direction but differ
      // in type into one list. Such keys are marked below, and BridgeSubstructure receives that
      // mark as its spread-edges flag.
      SubstructureKey bk = new SubstructureKey(key.source, key.target,
                                          DEFAULT_VALUE, key.reversed);
      if (bridgeGroups.containsKey(bk)) {
        ArrayList l = (ArrayList) bridgeGroups.get(bk);
        l.add(key);
        bridgeInfo = true;
      } else {
        ArrayList l = new ArrayList();
        l.add(key);
        bridgeGroups.put(bk, l);
      }
      grouped[insertPos++] = (NodeList) groupedNodes.get(key);
    }
    if (bridgeInfo) {
      // mark all keys that share their end nodes with keys of another type
      for (Iterator it = bridgeGroups.keySet().iterator(); it.hasNext();) {
        ArrayList list = (ArrayList) bridgeGroups.get(it.next());
        if (list.size() > 1) {
          for (int i = 0; i < list.size(); i++) {
            ((SubstructureKey) list.get(i)).setMarked(true);
          }
        }
      }
    }
    grouping.dispose();
    return grouped;
  }

  private static class SubstructureKey
  {
    final Node source, target;
    final boolean reversed;
    private final Object group;
    private boolean marked;

    /**
     * Undirected keys order their end nodes by index so both neighbor orders compare equal; for
     * example, indices 7 and 3 give source 3. Directed keys keep the given order. The marked flag
     * is left out of equals and hashCode, so marking a key does not move it in a hash map.
     */
    SubstructureKey(Node v1, Node v2, Object group, boolean reversed)
    {
      final boolean swap = !reversed && v1.index() >= v2.index();
      this.source = swap ? v2 : v1;
      this.target = swap ? v1 : v2;
      this.group = group;
      this.reversed = reversed;
    }

    boolean isMarked()
    {
      return marked;
    }

    void setMarked(boolean marked)
    {
      this.marked = marked;
    }

    public boolean equals(Object o)
    {
      if (this == o) {
        return true;
      }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      SubstructureKey other = (SubstructureKey) o;

      if (reversed != other.reversed) {
        return false;
      }
      if (!source.equals(other.source)) {
        return false;
      }
      if (!target.equals(other.target)) {
        return false;
      }
      if (!group.equals(other.group)) {
        return false;
      }
      return true;
    }

    public int hashCode()
    {
      int result;
      result = source.hashCode();
      result = 31 * result + target.hashCode();
      result = 31 * result + (group != null ? group.hashCode() : 0);
      result = 31 * result + (reversed ? 1 : 0);
      return result;
    }
  }
}
