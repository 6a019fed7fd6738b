package y.layout.multipage;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YDimension;
import y.geom.YInsets;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.Layouter;
import y.layout.grouping.Grouping;
import y.layout.grouping.GroupingKeys;
import y.layout.grouping.RecursiveGroupLayouter;
import y.layout.tree.TreeReductionStage;
import y.util.DataProviderAdapter;
import y.util.GraphCopier;
import y.util.GraphHider;

/**
 * Lays out a graph with a core layouter and splits it into pages no larger than the maximum
 * page size: subtrees that do not fit are moved to pages of their own, and where a tree is cut
 * a proxy reference on one page points to the node continuing it on the other. Edges marked at
 * {@link TreeReductionStage#NON_TREE_EDGES_DPKEY} are cut into two halves ending at connectors
 * that point to each other. The graph must be a forest once those edges are left out.
 */
public class MultiPageLayouter {
  /** Group nodes are left out. */
  public static final int GROUP_MODE_IGNORE = 0;
  /** Each page keeps the groups of its nodes, the group insets counting against the page size. */
  public static final int GROUP_MODE_KEEP = 1;

  /**
   * Width and height of every connector and proxy made by createStandIn.
   */
  private static final double PROXY_SIZE = 30;
  /**
   * Horizontal gap between components merged onto one page.
   */
  private static final double COMPONENT_SPACING = 30;

  private final Layouter coreLayouter;
  private YDimension maxPageSize = new YDimension(800, 800);
  private int additionalParentCount;
  private int groupMode = GROUP_MODE_IGNORE;
  private boolean proxyReferenceNodeCreationEnabled = true;
  private boolean multipleComponentsOnSinglePagePlacementEnabled = true;

  private LayoutContext context;
  private LayoutGraph input;
  private Grouping inputGrouping;
  private int nextId;

  public MultiPageLayouter(Layouter coreLayouter) {
    this.coreLayouter = coreLayouter;
  }

  /**
   * Lays out the graph and returns its pages, each a <code>LayoutGraph</code> whose nodes and
   * edges are described by {@link #getLayoutContext()}. The input graph is left unchanged.
   */
  public List calcLayout(LayoutGraph graph) {
    // Reset on each call, so the context describes only the pages of the latest call.
    input = graph;
    context = new LayoutContext();
    nextId = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      context.setNodeInfo(nc.node(), new NodeInfo("n" + nc.node().index(), NodeInfo.TYPE_NORMAL, nc.node()));
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      context.setEdgeInfo(ec.edge(), new EdgeInfo("e" + ec.edge().index(), EdgeInfo.TYPE_NORMAL, ec.edge()));
    }
    // Kept for the whole split because applyGroupStructure reads it. It is disposed in the finally
    // block even when the split throws.
    inputGrouping = new Grouping(graph);
    try {
      return new PageSplitter(this).splitIntoPages(graph);
    } finally {
      inputGrouping.dispose();
    }
  }

  public Layouter getCoreLayouter() {
    return coreLayouter;
  }

  public LayoutContext getLayoutContext() {
    return context;
  }

  public YDimension getMaxPageSize() {
    return maxPageSize;
  }

  public void setMaxPageSize(YDimension maxPageSize) {
    // Zero or negative sides are rejected here; a null size throws a NullPointerException.
    if (maxPageSize.getWidth() <= 0 || maxPageSize.getHeight() <= 0) {
      throw new IllegalArgumentException("page size must be positive: " + maxPageSize);
    }
    this.maxPageSize = maxPageSize;
  }

  /** How many ancestors of a moved subtree are copied onto its page as well. */
  public int getAdditionalParentCount() {
    return additionalParentCount;
  }

  public int getGroupMode() {
    return groupMode;
  }

  public boolean isProxyReferenceNodeCreationEnabled() {
    return proxyReferenceNodeCreationEnabled;
  }

  public boolean isMultipleComponentsOnSinglePagePlacementEnabled() {
    return multipleComponentsOnSinglePagePlacementEnabled;
  }

  public void setMultipleComponentsOnSinglePagePlacementEnabled(boolean enabled) {
    this.multipleComponentsOnSinglePagePlacementEnabled = enabled;
  }

  /** The insets of the input group node of the given id. */
  YInsets getPageInsets(Object groupId) {
    DataProvider insets = input.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
    Node group = context.getOriginalNode(groupId);
    // Falls back to 15 on each side when there is no insets provider, when the id is not of an
    // input node (connector or proxy), or when the provider gives null.
    YInsets result = insets == null || group == null ? null : YInsets.asYInsets(insets.get(group));
    return result != null ? result : new YInsets(15, 15, 15, 15);
  }

  /** Lays the graph out with the core layouter; groups of the page are then fitted around their nodes. */
  void updateLayoutState(LayoutGraph graph) {
    // An empty graph is left alone and the core layouter is not called.
    if (graph.nodeCount() == 0) {
      return;
    }
    Grouping grouping = new Grouping(graph);
    // Group nodes are hidden so the core layouter places only the other nodes. They are unhidden
    // before the groups are fitted around their members.
    GraphHider hider = new GraphHider(graph);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (grouping.isGroupNode(nc.node())) {
        hider.hide(nc.node());
      }
    }
    grouping.dispose();
    coreLayouter.doLayout(graph);
    hider.unhideAll();
    if (groupMode != GROUP_MODE_IGNORE) {
      new RecursiveGroupLayouter(RecursiveGroupLayouter.NULL_LAYOUTER).doLayout(graph);
    }
  }

  /** Whether the laid out graph fits on one page. */
  boolean isSinglePage(LayoutGraph graph) {
    Rectangle box = graph.getBoundingBox();
    // Sides equal to the maximum still count as fitting.
    return box.getWidth() <= maxPageSize.getWidth() && box.getHeight() <= maxPageSize.getHeight();
  }

  /** A page is complete: it gets its final layout. */
  void registerGraph(LayoutGraph page) {
    updateLayoutState(page);
  }

  /** Nodes were moved out of the graph to other pages: the rest is laid out again. */
  void finalizeGraph(LayoutGraph graph) {
    updateLayoutState(graph);
  }

  /** Copies into a new graph; the copy of the whole input also keeps its non-tree edge marks. */
  GraphCopier.CopyFactory createCopyFactory(final boolean fromInput) {
    return new GraphCopier.CopyFactory() {
      public Graph createGraph() {
        final LayoutGraph copy = new DefaultLayoutGraph();
        // Only the copy of the whole input gets the marks; copies made while merging pages get
        // none.
        final DataProvider nonTree = input.getDataProvider(TreeReductionStage.NON_TREE_EDGES_DPKEY);
        if (fromInput && nonTree != null) {
          copy.addDataProvider(TreeReductionStage.NON_TREE_EDGES_DPKEY, new DataProviderAdapter() {
            public boolean getBool(Object edge) {
              Edge original = context.getEdgeInfo((Edge) edge).getRepresentedEdge();
              // True only for edges standing for an input edge that is still in the input and
              // marked there. Proxy links, whose represented edge is null, are never marked.
              return original != null && input.contains(original) && nonTree.getBool(original);
            }
          });
        }
        return copy;
      }

      public Node copyNode(Graph target, Node node) {
        LayoutGraph from = (LayoutGraph) node.getGraph();
        Node copy = target.createNode();
        ((LayoutGraph) target).setSize(copy, from.getSize(node));
        ((LayoutGraph) target).setLocation(copy, from.getLocation(node));
        // The copy shares the info object, so it keeps the id and type of its source node.
        context.setNodeInfo(copy, context.getNodeInfo(node));
        return copy;
      }

      public Edge copyEdge(Graph target, Node newSource, Node newTarget, Edge edge) {
        Edge copy = target.createEdge(newSource, newTarget);
        EdgeLayout from = ((LayoutGraph) edge.getGraph()).getLayout(edge);
        EdgeLayout to = ((LayoutGraph) target).getLayout(copy);
        for (int i = 0; i < from.pointCount(); i++) {
          to.addPoint(from.getPoint(i).getX(), from.getPoint(i).getY());
        }
        to.setSourcePoint(from.getSourcePoint());
        to.setTargetPoint(from.getTargetPoint());
        context.setEdgeInfo(copy, context.getEdgeInfo(edge));
        return copy;
      }
    };
  }

  /**
   * The node of one page becomes a copy of the node of another; the copy of an input node is a
   * proxy reference to it, so that each input node is normal on one page only.
   */
  void connectNodes(Node copy, Node node) {
    NodeInfo info = context.getNodeInfo(node);
    context.setNodeInfo(copy, info.getType() != NodeInfo.TYPE_NORMAL ? info
        : createInfo(NodeInfo.TYPE_PROXY_REFERENCE, info.getRepresentedNode(), info.getId()));
  }

  void copyNodeInfo(Node node, NodeInfo info) {
    context.setNodeInfo(node, info);
  }

  void setRepresentedId(NodeInfo info, Object id) {
    info.representedId = id;
  }

  /** A new proxy reference in the graph, pointing to the given node of another page. */
  Node createProxyNode(LayoutGraph graph, Node represented) {
    NodeInfo info = context.getNodeInfo(represented);
    return createStandIn(graph, NodeInfo.TYPE_PROXY_REFERENCE, info.getRepresentedNode(), info.getId());
  }

  /** The link of a proxy reference: it hangs below the node, the edge runs from the node to the proxy. */
  Edge createProxyEdge(LayoutGraph graph, Node proxy, Node node, Node origSource) {
    // The edge runs from the node to the proxy, so the proxy has no outgoing edge and hideProxies
    // leaves it in the tree as a leaf.
    Edge e = graph.createEdge(node, proxy);
    // Shares nextId with createInfo, so no two "p" ids are equal, whether of nodes or edges.
    context.setEdgeInfo(e, new EdgeInfo("p" + nextId++, EdgeInfo.TYPE_PROXY_REFERENCE, null));
    return e;
  }

  /** A connector in the graph standing for the node at the far end of the given cut edges. */
  Node findProxyNode(LayoutGraph graph, EdgeList edges, Node node) {
    // A connector is made with no represented id.
    return createStandIn(graph, NodeInfo.TYPE_CONNECTOR, context.getNodeInfo(node).getRepresentedNode(), null);
  }

  /** An edge between the two nodes standing for the given input edge, source to target if forward. */
  Edge linkOriginalEdge(LayoutGraph graph, Node node, Node connector, Edge original, boolean forward) {
    Edge e = forward ? graph.createEdge(node, connector) : graph.createEdge(connector, node);
    // Both halves take the id of the input edge. Their connector type keeps them out of the lookup
    // by id.
    context.setEdgeInfo(e, new EdgeInfo(context.getEdgeInfo(original).getId(), EdgeInfo.TYPE_CONNECTOR, original));
    return e;
  }

  private Node createStandIn(LayoutGraph graph, int type, Node represented, Object representedId) {
    Node n = graph.createNode();
    graph.setSize(n, PROXY_SIZE, PROXY_SIZE);
    context.setNodeInfo(n, createInfo(type, represented, representedId));
    return n;
  }

  private NodeInfo createInfo(int type, Node represented, Object representedId) {
    NodeInfo info = new NodeInfo("p" + nextId++, type, represented);
    info.representedId = representedId;
    return info;
  }

  /** Hides the connectors and proxies whose edge leads into the tree, so that it is found from its own root. */
  void hideProxies(LayoutGraph graph, GraphHider hider) {
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (context.getNodeInfo(nc.node()).getType() != NodeInfo.TYPE_NORMAL && nc.node().outDegree() > 0) {
        hider.hide(nc.node());
      }
    }
  }

  /**
   * Gives the graph the groups its nodes have in the input: one group node a group, made anew,
   * with the grouping keys set. Connectors and proxies stay at the top level.
   */
  void applyGroupStructure(LayoutGraph graph) {
    NodeList old = new NodeList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (inputGrouping.isGroupNode(context.getNodeInfo(nc.node()).getRepresentedNode())) {
        old.add(nc.node());
      }
    }
    for (NodeCursor nc = old.nodes(); nc.ok(); nc.next()) {
      graph.removeNode(nc.node());
    }
    if (groupMode == GROUP_MODE_IGNORE) {
      return;
    }
    NodeMap ids = graph.createNodeMap();
    NodeMap parentIds = graph.createNodeMap();
    NodeMap groups = graph.createNodeMap();
    Map groupCopies = new HashMap();
    // Iterates over a snapshot, so the group nodes made in the loop are not visited.
    for (NodeCursor nc = new NodeList(graph.nodes()).nodes(); nc.ok(); nc.next()) {
      NodeInfo info = context.getNodeInfo(nc.node());
      ids.set(nc.node(), info.getId());
      Node parent = info.getType() == NodeInfo.TYPE_NORMAL ? inputGrouping.getParent(info.getRepresentedNode()) : null;
      Node child = nc.node();
      // the chain of groups up to the first one already on this page
      while (parent != null) {
        Object parentId = context.getNodeInfo(parent).getId();
        parentIds.set(child, parentId);
        // Once a group is on the page, the chain above it was built by an earlier node. This keeps
        // one group node per input group on each page.
        if (groupCopies.containsKey(parent)) {
          break;
        }
        Node group = graph.createNode();
        groupCopies.put(parent, group);
        // The group shares the input group's info, so its id equals the parent ids set for its
        // children.
        context.setNodeInfo(group, context.getNodeInfo(parent));
        ids.set(group, parentId);
        groups.setBool(group, true);
        child = group;
        parent = inputGrouping.getParent(parent);
      }
    }
    graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, ids);
    graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentIds);
    graph.addDataProvider(GroupingKeys.GROUP_DPKEY, groups);
    DataProvider insets = input.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
    if (insets != null) {
      graph.addDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY, new DataProviderAdapter() {
        public Object get(Object node) {
          // Insets are looked up on the input node each node stands for.
          return insets.get(context.getNodeInfo((Node) node).getRepresentedNode());
        }
      });
    }
  }

  /**
   * Puts the pages of small components side by side onto one page while the row fits; a page
   * merged into an earlier one is dropped from the list.
   */
  void mergeComponentPages(ArrayList pages) {
    for (int i = 0; i < pages.size(); i++) {
      LayoutGraph page = (LayoutGraph) pages.get(i);
      // j advances only when no merge happened, since removing a page shifts the next one into
      // slot j.
      for (int j = i + 1; j < pages.size(); ) {
        LayoutGraph other = (LayoutGraph) pages.get(j);
        Rectangle a = page.getBoundingBox();
        Rectangle b = other.getBoundingBox();
        // The bounding box of page is taken anew on each pass, so the row grows with each merge.
        // Example: with a width of 800, pages 300 and 400 wide merge (300 + 30 + 400 = 730); a
        // further page 100 wide does not (730 + 30 + 100 = 860).
        if (a.getWidth() + COMPONENT_SPACING + b.getWidth() <= maxPageSize.getWidth()
            && Math.max(a.getHeight(), b.getHeight()) <= maxPageSize.getHeight()) {
          GraphCopier.CopyFactory factory = createCopyFactory(false);
          Map copies = new HashMap();
          for (NodeCursor nc = other.nodes(); nc.ok(); nc.next()) {
            copies.put(nc.node(), factory.copyNode(page, nc.node()));
          }
          for (EdgeCursor ec = other.edges(); ec.ok(); ec.next()) {
            factory.copyEdge(page, (Node) copies.get(ec.edge().source()), (Node) copies.get(ec.edge().target()), ec.edge());
          }
          LayoutTool.moveSubgraph(page, new NodeList(copies.values()).nodes(),
              a.getMaxX() + COMPONENT_SPACING - b.getX(), a.getY() - b.getY());
          pages.remove(j);
        } else {
          j++;
        }
      }
    }
  }
}
