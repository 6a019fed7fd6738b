package y.layout.multipage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import graph.algo.GraphConnectivity;
import graph.algo.Trees;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YDimension;
import y.geom.YInsets;
import y.geom.YRectangle;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.Layouter;
import y.layout.NodeHalo;
import y.layout.grouping.Grouping;
import y.layout.grouping.RecursiveGroupLayouter;
import y.layout.tree.GenericTreeLayouter;
import y.layout.tree.TreeLayouter;
import y.layout.tree.TreeReductionStage;
import y.util.Comparators;
import y.util.GraphCopier;
import y.util.GraphHider;
import y.util.GraphPartitionManager;
import y.util.Maps;

/**
 * Utility class performing the page splitting.
 */
class PageSplitter {

  /**
   * The layouter this component is used from.
   */
  private final MultiPageLayouter layouter;
  private LayoutContext context;
  /**
   * List that will get the constructed page graphs.
   * Each item will be a <code>LayoutGraph</code> instance.
   */
  private ArrayList pageGraphs;

  /**
   * The spacing between boxes that are placed next to each other.
   */
  private static final double SPACING = 30;

  /**
   * Creates a new splitter for the given layouter.
   * @param layouter the multi-page layouter to use
   */
  PageSplitter(MultiPageLayouter layouter) {
    this.layouter = layouter;
  }

  /**
   * Whether the layouter is a TreeLayouter or a GenericTreeLayouter.
   * @return whether the core layouter is a tree layouter
   */
  private boolean isTreeLayouter() {
    Layouter layouter = this.layouter.getCoreLayouter();
    if (layouter instanceof TreeReductionStage) {
      layouter = ((TreeReductionStage) layouter).getCoreLayouter();
    }
    return layouter instanceof GenericTreeLayouter
        || layouter instanceof TreeLayouter;
  }

  /**
   * Checks whether the (disconnected components of the) graph can be handled
   * natively by the tree core layouter.
   * 
   * @return <code>true</code> if all components are rooted trees,
   *         <code>false</code> if the graph needs to be split.
   */
  boolean layoutComponents(LayoutGraph graph) {
    if (!isTreeLayouter()) {
      return false;
    }
    GraphHider hider = new GraphHider(graph);
    DataProvider treeEdges = graph
        .getDataProvider(TreeReductionStage.NON_TREE_EDGES_DPKEY);
    if (treeEdges != null) {
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        // hide all non-tree edges
        if (treeEdges.getBool(edge)) {
          hider.hide(edge);
        }
      }
    }

    final LayoutContext context = layouter.getLayoutContext();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      int type = context.getNodeInfo(n).getType();
      // Nodes whose info type is 1 are left out of the tree test and are restored afterwards.
      if (type == 1) {
        hider.hide(n);
      }
    }

    // A forest with c trees on n nodes has exactly n - c edges, so edges are always fewer than
    // nodes; 5 nodes with 5 edges already hold a cycle. Hidden items are restored before returning
    // so the caller sees the graph unchanged.
    if (graph.nodeCount() <= graph.edgeCount()) {
      // the remaining graph cannot be a forest
      hider.unhideAll();
      return false;
    }

    boolean layouted = true;
    {
      final NodeMap cindex = graph.createNodeMap();
      int cc = GraphConnectivity.connectedComponents(graph, cindex);
      if (cc == 1) {
        layouted = isRootedTreeEitherWay(graph);
      } else {
        GraphPartitionManager compManager = new GraphPartitionManager(graph,
            cindex);
        compManager.hideAll();
        for (int i = 0; i < cc && layouted; i++) {
          // All partitions are hidden first, so each displayed component is tested on its own.
          compManager.displayPartition(new Integer(i));
          layouted = isRootedTreeEitherWay(graph);
        }
        compManager.unhideAll();
      }
      // cleanup
      graph.disposeNodeMap(cindex);
    }
    // Restores both the hidden non-tree edges and the hidden nodes. This must run after the
    // partition manager has restored its components.
    hider.unhideAll();

    return layouted;
  }

  /**
   * Whether the graph could also be interpreted as rooted tree 
   * if all edges are given the proper direction.
   */
  private static boolean isRootedTreeEitherWay(LayoutGraph graph) {
    {
      // A tree on N nodes has exactly N - 1 edges (4 nodes, 3 edges), so any other count is
      // rejected before the more costly root test.
      if (graph.N() != graph.E() + 1) {
        return false;
      } else if (Trees.isRootedTree(graph)) {
        return true;
      }
    }
    // try ANTI direction 
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      graph.reverseEdge(ec.edge());
    }
    // This is the test with every edge reversed. The loop below reverses them all back, so both
    // loops must always run in pairs or the caller's edge directions change.
    boolean layouted = Trees.isRootedTree(graph);
    // leave graph as it was
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      graph.reverseEdge(ec.edge());
    }
    return layouted;
  }

  /**
   * Splits the given graph into pages.
   * The method will return a list of layouted subgraphs fulfilling the page
   * constraints specified by the layouter.
   * @param graph the graph to layout
   * @return a list containing the pages
   */
  ArrayList splitIntoPages(LayoutGraph graph) {
    // Page results are kept in instance fields, so each call starts a fresh list and reads the
    // current layout context.
    this.pageGraphs = new ArrayList();
    this.context = layouter.getLayoutContext();

    // work on a copy of the graph
    LayoutGraph clone = copySubgraph(graph, graph.nodes(), true);
    {
      NodeMap ncindex = clone.createNodeMap();
      int cc = GraphConnectivity.connectedComponents(clone, ncindex);

      if (cc == 1) {
        layoutComponent(clone);
      } else {
        GraphPartitionManager cmanager = new GraphPartitionManager(clone,
            ncindex);

        cmanager.hideAll();
        for (int i = 0; i < cc; i++) {
          cmanager.displayPartition(new Integer(i));
          layoutComponent(clone);
        }
        cmanager.unhideAll();
      }
      clone.disposeNodeMap(ncindex);
    }
    // place multiple components on single pages
    if (layouter.isMultipleComponentsOnSinglePagePlacementEnabled()) {
      layouter.mergeComponentPages(pageGraphs);
    }

    return pageGraphs;
  }

  /**
   * Whether the graph could be a rooted tree, 
   * ignoring the non-tree edges.
   */
  private static boolean isRootedTreeIgnoringNonTree(LayoutGraph graph) {
    boolean btree = false;
    {
      // ignore non-tree edges by hiding them

      GraphHider hiders = new GraphHider(graph);
      DataProvider treeEdges = graph
          .getDataProvider(TreeReductionStage.NON_TREE_EDGES_DPKEY);
      if (treeEdges != null) {
        // hide all non-tree edges
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
          Edge edge = ec.edge();
          if (treeEdges.getBool(edge)) {
            hiders.hide(edge);
          }
        }
        // test for treeness
        btree = Trees.isRootedTree(graph);
        // unhide all to have a nice graph
        hiders.unhideAll();
      } else {
        btree = Trees.isRootedTree(graph);
      }
    }
    return btree;
  }

  /**
   * Layout the current component of the given graph and split it into pages.
   * @param graph the layout graph
   */
  private void layoutComponent(LayoutGraph graph) {
    boolean treeLike = isRootedTreeIgnoringNonTree(graph);
    DataProvider treeReductionDP = graph
        .getDataProvider(TreeReductionStage.NON_TREE_EDGES_DPKEY);
    if (treeReductionDP != null) {
      replaceNonTreeEdges(graph, treeReductionDP, treeLike);
    }
    if (isGroupingEnabled()) {
      // apply group structure
      layouter.applyGroupStructure(graph);
    }
    boolean layouted = layoutGraph(graph, treeLike);
    // layoutGraph returns true only when the graph fits on one page, has a single node, or has
    // been emptied. Each pass must therefore move nodes out of the graph for this loop to end.
    while (!layouted) {
      layouted = layoutGraph(graph, treeLike);
    }
    if (treeReductionDP != null) {
      // This runs over every page collected so far, including pages from components laid out
      // earlier.
      fixReversedEdges();
    }
  }

  /**
   * Replaces non-tree edges in the given graph by a pair of proxy nodes
   * that reference each other.
   */
  private void replaceNonTreeEdges(LayoutGraph graph,
      DataProvider treeReductionDP, boolean forward) {
    // The edges are iterated over a copy of the edge list because matching edges are removed
    // inside the loop.
    for (EdgeCursor edges = new EdgeList(graph.edges()).edges(); edges.ok(); edges
        .next()) {
      Edge edge = edges.edge();
      if (treeReductionDP.getBool(edge)) {
        Node proxy = layouter.findProxyNode(graph, new EdgeList(edge), edge.target());
        Node backProxy = layouter.findProxyNode(graph, new EdgeList(edge), edge.source());

        // the proxy nodes represent each other
        NodeInfo proxyNodeInfo = context.getNodeInfo(proxy);
        NodeInfo backProxyNodeInfo = context.getNodeInfo(backProxy);
        // Each proxy stores the other's id, so either end can find its counterpart.
        layouter.setRepresentedId(proxyNodeInfo, backProxyNodeInfo.getId());
        layouter.setRepresentedId(backProxyNodeInfo, proxyNodeInfo.getId());
        EdgeInfo wrappedEdgeInfo = context.getEdgeInfo(edge);
        Edge origin = context.getOriginalEdge(wrappedEdgeInfo.getId());
        layouter.linkOriginalEdge(graph, edge.source(), proxy, origin, forward);
        layouter.linkOriginalEdge(graph, edge.target(), backProxy, origin,
            forward);
        // The edge is removed only after its edge info has been read and both links have been
        // created.
        graph.removeEdge(edge);
      }
    }
  }

  /**
   * Reverses the edges in the <code>pageGraphs</code> that point in the
   * opposite direction of the edge they represent.
   */
  private void fixReversedEdges() {

    for (final Iterator it = pageGraphs.iterator(); it.hasNext();) {
      LayoutGraph layout = (LayoutGraph) it.next();
      for (EdgeCursor ec = layout.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        EdgeInfo ei = context.getEdgeInfo(e);
        if (ei.getType() == 1) {
          Edge split = ei.getRepresentedEdge();
          // The edge layout is reversed first so its bend points follow the edge's new direction.
          if (split.source() == e.target() || split.target() == e.source()) {
            EdgeLayout e0 = layout.getLayout(e);
            LayoutTool.reverseEdgeLayout(e0);
            layout.reverseEdge(e);
          }
        }
      }
    }
  }

  /**
   * Returns the union of two boxes.
   */
  private static YRectangle unionBox(YRectangle rec0, YRectangle rec1) {
    if (rec0 == null)
      return rec1;
    if (rec1 == null)
      return rec0;
    // Smallest box enclosing both. For example, (0,0,10,10) and (5,5,10,10) give (0,0,15,15). A
    // null side returns the other box unchanged.
    double minX = Math.min(rec0.getX(), rec1.getX());
    double maxX = Math.max(rec0.getX() + rec0.getWidth(), rec1.getX()
        + rec1.getWidth());
    double minY = Math.min(rec0.getY(), rec1.getY());
    double maxY = Math.max(rec0.getY() + rec0.getHeight(), rec1.getY()
        + rec1.getHeight());
    return new YRectangle(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Collects all nodes of the tree rooted at the specified node.
   */
  private static NodeList collectNodes(Node node, boolean forward) {
    return collectSubtree(node, null, forward);
  }

  private static NodeList collectSubtree(Node node, NodeList deque,
      boolean forward) {
    // The start node is always first in the result. When a list is given, only those nodes and
    // their subtrees are collected, not all children of the start node. The list is copied so the
    // caller's list is left untouched.
    final NodeList dest = new NodeList(node);
    if (deque == null) {
      deque = new NodeList(getChildren(node, forward));
    } else {
      deque = new NodeList(deque);
    }
    // Nodes are popped from the front, so the walk is breadth-first. There is no visited check, so
    // the input must be a tree.
    while (!deque.isEmpty()) {
      Node n = deque.popNode();
      dest.add(n);
      deque.addAll(getChildren(n, forward));
    }
    return dest;
  }

  private static YRectangle combineBoxes(YRectangle rec0, YRectangle rec1) {
    if (rec0 == null) {
      return rec1;
    }
    // Disjoint boxes are stacked rather than unioned. For example, 100x50 and 80x70 that are side
    // by side give 210x70 at rec0's corner, with SPACING 30 between them.
    if (YRectangle.intersects(rec0, rec1)) {
      return unionBox(rec0, rec1);
    } else {
      // the components may be put above or besides each other
			boolean hor = rec0.getX() + rec0.getWidth() <= rec1.getX()
        || rec1.getX() + rec1.getWidth() <= rec0.getX();
      double width, height;
      if (hor) {
        width = rec0.getWidth() + rec1.getWidth() + SPACING;
        height = Math.max(rec0.getHeight(), rec1.getHeight());
      } else {
        width = Math.max(rec0.getWidth(), rec1.getWidth());
        height = rec0.getHeight() + rec1.getHeight() + SPACING;
      }
      return new YRectangle(rec0.getX(), rec0.getY(), width, height);
    }
  }

  private static double area(YRectangle rec) {
    return rec.getWidth() * rec.getHeight();
  }

  private NodeList collectFromRoot(LayoutGraph graph, boolean forward) {
    // first hide all proxies
    GraphHider hiders = new GraphHider(graph);
    layouter.hideProxies(graph, hiders);

    // children are placed before their parents
    Node root = Trees.getRoot(graph);
    NodeList order = new NodeList();
    NodeList stack = new NodeList();
    stack.add(root);
    while (!stack.isEmpty()) {
      Node n = stack.popNode();
      // addFirst reverses the visit order, so every node is listed after all of its descendants.
      // layoutGraph relies on this to find child boxes before their parent's box.
      order.addFirst(n);
      stack.addAll(getChildren(n, forward));
    }
    hiders.unhideAll();
    return order;
  }

  /**
   * Gets the insets relative to a group node. If an object is in a group node
   * it will be adjusted to fit in the scope of the group node.<br>
   * That means the parents are taking place when question for page size.
   * 
   * @param n
   *          To get the insets.
   * @param grouping
   *          The grouping to get the parent.
   * @param noRelevantParents
   *          the parents to ignore
   * @return All insets of parents.
   */
  private YInsets getGroupInsets(Node n, Grouping grouping, Set noRelevantParents) {
    double top, bottom, left, right;

    top = 0.0d;
    bottom = 0.0d;
    left = 0.0d;
    right = 0.0d;

    if (isGroupingEnabled()) {
      // Get the parent to get his bounds and insets.
      Node g = grouping.getParent(n);

      while (g != null) {
        // Spacing caused by group consideration.
        Object groupWrappe = context.getWrapper(g);
        Node origin = context.getOriginalNode(groupWrappe);
        if (origin == null) {
          origin = context.getNodeInfo(g).getRepresentedNode();
        } else {
          origin = context.getOriginalNode(groupWrappe);
        }

        if (noRelevantParents == null || !noRelevantParents.contains(origin)) {
          YInsets insets = layouter
              .getPageInsets(context.getWrapper(origin));
          top += insets.top;
          bottom += insets.bottom;
          left += insets.left;
          right += insets.right;
        }

        g = grouping.getParent(g);
      }
    }

    // The YInsets constructor takes top, left, bottom, right in this order. Insets of nested
    // groups add up, so groups with top insets of 10 and 5 give 15.
    return new YInsets(top, left, bottom, right);
  }

  private Set getAncestorGroups(Node node, Grouping grouping) {
    Set result = new HashSet();
    if (node == null || !isGroupingEnabled()) {
      return result;
    }
    Node ghost = grouping.getParent(node);
    while (ghost != null) {
      Object gw = context.getWrapper(ghost);
      Node n = context.getOriginalNode(gw);
      result.add(n == null ? context.getNodeInfo(ghost).getRepresentedNode() : n);
      ghost = grouping.getParent(ghost);
    }
    return result;
  }

  private static YRectangle addInsets(YRectangle bounds, YInsets insets) {
    // Grows the box by the insets on every side. For example, (10,10,100,50) with insets of 5 on
    // each side gives (5,5,110,60).
    return new YRectangle(bounds.getX() - insets.left,
        bounds.getY() - insets.top,
        bounds.getWidth() + insets.left + insets.right,
        bounds.getHeight() + insets.top + insets.bottom);
  }
  
  private boolean fitsOnPage(YRectangle bounds) {
    YDimension maxSize = layouter.getMaxPageSize();
    return bounds.getWidth() <= maxSize.getWidth()
    && bounds.getHeight() <= maxSize.getHeight();
  }
  
  private static NodeCursor getChildren(Node node, boolean forward) {
    return forward ? node.successors() : node.predecessors();
  }
  
  private static int getChildCount(Node node, boolean forward) {
    return forward ? node.outDegree() : node.inDegree();
  }

  private static boolean hasChildren(Node node, boolean forward) {
    // In forward mode this checks incoming edges, the opposite side from getChildren, so it is
    // true when the node has a predecessor. getFirstChild and getFirstChildEdge follow the same
    // reversed convention.
    return forward ? node.inDegree() > 0 : node.outDegree() > 0;
  }

  private static Edge getFirstChildEdge(Node node, boolean forward) {
    return forward ? node.firstInEdge() : node.firstOutEdge();
  }

  private static Node getFirstChild(Node node, boolean forward) {
    if (forward) {
      return node.inDegree() > 0 ? node.firstInEdge().source() : null;
    } else {
      return node.outDegree() > 0 ? node.firstOutEdge().target() : null;
    }
  }

  /**
   * Recursively performs page splitting.
   *
   * @param graph the graph to layout and decompose.
   * @param forward whether we traverse top-down or bottom-up
   */
  private boolean layoutGraph(LayoutGraph graph, boolean forward) {
    layouter.updateLayoutState(graph);
    if (layouter.isSinglePage(graph) || graph.nodeCount() == 1) {
      // the graph may be one of several components shown in turn: the page is a copy of it
      LayoutGraph page = copyGraph(graph, new NodeList(graph.nodes()), false);
      layouter.applyGroupStructure(page);
      layouter.registerGraph(page);
      pageGraphs.add(page);
      return true;
    }

    NodeList traverseList = collectFromRoot(graph, forward);
    boolean ret = true;

    // The list with the nodes to individually layout.
    NodeList nodeList = new NodeList();
    NodeMap subtreeBoxes = Maps.createHashedNodeMap();

    Node individualNode = null;

    Grouping grouping = new Grouping(graph);

    for (NodeCursor cursor = traverseList.nodes(); cursor.ok(); cursor.next()) {
      // Get the node.
      Node n = cursor.node();

      if (grouping.isGroupNode(n)) {
        continue;
      }

      // tree bounding boxes of leafs are only the halo area
      YRectangle subtreeBox = NodeHalo.getHaloBox(graph, n);

      // combine recursively the subtree of the node
      for (NodeCursor cursor2 = getChildren(n, forward); cursor2.ok(); cursor2
          .next()) {
        // at least one of the child boxes has not been computed
        YRectangle currBox = (YRectangle) subtreeBoxes.get((cursor2.node()));
        // A child without a stored box is either oversized or a group node. Nulling this box makes
        // every ancestor of that child skip box computation too, so none of them can become the
        // individual node.
        if (currBox == null){
          subtreeBox = null;
          break;
        } 
        subtreeBox = unionBox(subtreeBox, currBox);
      }
      
      if (subtreeBox != null) {
        // Get insets of parents caused by considering groups.
        final YInsets spacing = getGroupInsets(n, grouping, null);

        // if the node itself is too big
        if (!fitsOnPage(addInsets(subtreeBox, spacing))) {
          // The box is stored as null rather than left unset, so parents see an explicit null and
          // stop combining.
          nodeList.add(n);
          subtreeBoxes.set(n, null);
          continue;
        }

        // groups that also contain the parent node
        Node firstChild = getFirstChild(n, forward);
        // Parent and child often share enclosing groups. Only the insets of groups not shared with
        // the parent are added here, so a shared group's insets are not counted twice when the
        // parent unions this box with its own.
        Set ancestorGroups = getAncestorGroups(firstChild, grouping);
        // only the insets of groups that are not shared with the parent
        YRectangle newSubtreeBox = addInsets(subtreeBox, ancestorGroups.isEmpty() ? spacing : 
          getGroupInsets(n, grouping, ancestorGroups));

        // Store the bounds of the subtree.
        subtreeBoxes.set(n, newSubtreeBox);

        // Among nodes that have children, the one whose stored subtree box has the largest area is
        // kept. The first node with a box is the fallback.
        if (individualNode == null){
          individualNode = n;
        } else if (getChildCount(n, forward) > 0 && 
            area((YRectangle) subtreeBoxes.get(individualNode)) < area(newSubtreeBox)) {
          individualNode = n;
        } 
      }
    }

    // Merging children into separate pages is tried only when no extra parent nodes must be
    // copied. layoutNodes runs when merging failed or when parents are required.
    if (layouter.getAdditionalParentCount() == 0) {
      ret = tryMergeChildren(graph, nodeList, subtreeBoxes, forward);
    }

    if (!ret || layouter.getAdditionalParentCount() > 0) {
      // layout on common root
      ret = layoutNodes(graph, nodeList, subtreeBoxes, forward);
    }

    if (!ret && individualNode == null && !nodeList.isEmpty()) {
      // no node got a subtree box: relocate an oversized node instead
      individualNode = nodeList.firstNode();
    }
    if (!ret && individualNode != null) {
      // the graph has to be split in any case
      NodeList relocateGraphNodeList = collectNodes(individualNode, forward);

      // the proxy node that will reference the individual node in the remainder graph
      Node rootProxy = null;

      // whether the parent of the node has been added as well
      boolean breaked = false;
      // A chosen node without children is too small to move alone, so its first parent and that
      // parent's subtree are moved instead. This parent then counts as one of the additional
      // parents.
      if (getChildCount(individualNode, forward) == 0 && hasChildren(individualNode, forward)) {
        // move on to the parent of the node
        individualNode = getFirstChild(individualNode, forward);
        // Add the parent to the to be layout nodes.
        relocateGraphNodeList.add(individualNode);
        breaked = true;
      }

      // In forward mode hasChildren looks at incoming edges. So this is true only for a node with
      // no predecessor and exactly one successor; such a node is moved entirely and is not kept as
      // an anchor.
      boolean connectToParent = !(hasChildren(individualNode, forward)
          || getChildCount(individualNode, forward) != 1);
      boolean createProxyForReference = layouter.isProxyReferenceNodeCreationEnabled()
          && !connectToParent;

      // compute the common ancestors 
      NodeList ancestorList = getAncestorList(individualNode,
          breaked ? layouter.getAdditionalParentCount() - 1 : layouter.getAdditionalParentCount(), forward);

      // create a graph containing the ancestors for this part
      LayoutGraph graph2 = copyGraph(graph, relocateGraphNodeList, ancestorList,
          false);
      Node root = Trees.getRoot(graph2);

      Node before = root;

      // establish the ancestor chain
      for (NodeCursor cursor2 = ancestorList.nodes(); cursor2.ok(); cursor2
          .next()) {
        Node anchester = cursor2.node();
        layouter.connectNodes(before, anchester);
        // Advances to the first successor or predecessor of the node just connected, so the
        // ancestor chain is built top-down in the copy.
        before = getChildren(before, forward).node();
      }

      boolean nextTry = !ancestorList.isEmpty();

      // connect to parent or create proxy once more
      if (createProxyForReference) {
        if (relocateGraphNodeList.size() <= 2) {
          NodeInfo sourceInfo = context.getNodeInfo(individualNode);
          if (sourceInfo.getType() == 0) {
            layouter.copyNodeInfo(before, sourceInfo);
            layouter.connectNodes(individualNode, before);
          }
          Node proxy = layouter.createProxyNode(graph2, individualNode);
          // Connect the new root between "before" and "proxy".
          createEdge(graph2, proxy, before, individualNode, forward);
          nextTry = true;
        } else {
          layouter.connectNodes(before, individualNode);
          rootProxy = layouter.createProxyNode(graph, before);
          createEdge(graph, rootProxy, individualNode, before, forward);
        }
      } else if (!connectToParent){
        layouter.connectNodes(before, individualNode);
      }

      if (isGroupingEnabled()) {
        layouter.applyGroupStructure(graph2);
      }

      if (nextTry) {
        layouter.updateLayoutState(graph2);

        // remove ancestors from the top until the graph fits on a single page
        Node current = root;        
		// For graphs with fewer than 20 edges only the layout state is refreshed after each
		// removal, without a recursive group layout.
		boolean small = graph2.edgeCount() < 20;
        // At most ancestorList.size() nodes are removed, always the current topmost one, so the
        // relocated subtree itself is never cut.
        for (int ign = 0; ign < ancestorList.size(); ign++) {
          if (layouter.isSinglePage(graph2)){
            break;
          }
          {
            Node nextNode = getChildren(current, forward).node();

            graph2.removeNode(current);

            if (!small){
              layoutWithRecursiveGroups(graph2);
            } else {
              layouter.updateLayoutState(graph2);
            }
            current = nextNode;
          }
        }

        // If trimming ancestors still leaves more than one page, the page is rebuilt from the
        // relocated nodes alone. Any root proxy created for the trimmed copy is replaced by one
        // pointing at the new root.
        if (!layouter.isSinglePage(graph2) && (!createProxyForReference || rootProxy != null)) {
          // throw away the graph2 and recompute it 
          graph2 = copyGraph(graph, relocateGraphNodeList, false);

          if (rootProxy != null) {
            // remove the wrong root!
            graph.removeNode(rootProxy);

            // connect the new root with the rest
            Node newRoot = Trees.getRoot(graph2);

            layouter.connectNodes(newRoot, individualNode);
            rootProxy = layouter.createProxyNode(graph, newRoot);
            createEdge(graph, rootProxy, individualNode, newRoot, forward);
          }
          layouter.applyGroupStructure(graph2);
          layoutWithRecursiveGroups(graph2);
        }
      } else {
        layoutWithRecursiveGroups(graph2);
      }
      pageGraphs.add(graph2);
      layouter.registerGraph(graph2);

      for (NodeCursor cursor2 = relocateGraphNodeList.nodes(); cursor2.ok(); cursor2
          .next()) {
        Node nc = cursor2.node();
        // The individual node stays in the remaining graph unless it is moved entirely, so the
        // proxy edges created above still have an endpoint.
        if (connectToParent || nc != individualNode){
          graph.removeNode(nc);
        }
      }
    }

    layouter.finalizeGraph(graph);
    grouping.dispose();

    // check whether the graph could be split completely
    ret = graph.nodeCount() == 0;

    // True only when every node has been moved into a page graph. Otherwise the caller calls this
    // method again on what is left.
    return ret;
  }

  private boolean isGroupingEnabled() {
    return layouter.getGroupMode() != 0;
  }

  private void layoutWithRecursiveGroups(LayoutGraph graph2) {
    if (isGroupingEnabled()) {
      new RecursiveGroupLayouter(RecursiveGroupLayouter.NULL_LAYOUTER).doLayout(graph2);
    }
  }

  private static NodeCursor getChildrenSortedBySize(Node node,
      final DataProvider subtreeBoxes, boolean forward) {
    NodeList children = new NodeList(getChildren(node, forward));
    // Sorts children by descending subtree box area, so the largest child is tried first.
    children.sort(new Comparator() {
      public int compare(Object n0, Object n1) {
        YRectangle box1 = (YRectangle) subtreeBoxes.get(n0);
        YRectangle box2 = (YRectangle) subtreeBoxes.get(n1);
        return Comparators.compare(area(box2), area(box1));
      }
    });
    return children.nodes();
  }

  /**
   * Tries to move each given node together with the children that fit on a page
   * into a separate page graph and adds it to <code>pageGraphs</code>.
   * @return true if a page graph has been created
   */
  private boolean layoutNodes(LayoutGraph graph, NodeList nodeList,NodeMap subtreeBoxes, boolean forward) {
    boolean ret = false;
    Grouping grouping = new Grouping(graph);
    // Once one root has produced a page, ret stays true and the remaining roots skip their
    // attempts.
    for (NodeCursor cursor1 = nodeList.nodes(); cursor1.ok(); cursor1.next()) {
      Node root = cursor1.node();
      final YInsets spacing = getGroupInsets(root, grouping, null);

      YRectangle box = null;
      NodeList childList = new NodeList();

      for (NodeCursor cursor2 = getChildrenSortedBySize(root, subtreeBoxes, forward); cursor2.ok(); 
           cursor2.next()) {
        final Node child = cursor2.node();

        YRectangle subtreeBox = (YRectangle) subtreeBoxes.get(child);
        YRectangle newBox = combineBoxes(box, subtreeBox);

        if (fitsOnPage(addInsets(newBox,spacing))) {
          childList.add(child);
          box = newBox;
        }
      }

      // retry with fewer children until a page graph could be created
      while (!childList.isEmpty() && !ret) {
        // Children were added in descending size, so popLast drops the smallest one before each
        // retry.
        ret = tryLayoutWithNode(graph, root, childList, forward);
        childList.popLast();
      }
    }
    grouping.dispose();
    return ret;
  }

  // tries to move the node together with the given children into a separate page graph
  private boolean tryLayoutWithNode(LayoutGraph graph, Node root, NodeList previousList, boolean forward) {
    boolean ret = false;
    boolean edgeChildren = !hasChildren(root, forward)
    && getChildCount(root, forward) == 1;

    boolean createProxyForReference = layouter.isProxyReferenceNodeCreationEnabled()
    && !edgeChildren;
    NodeList nodeList = collectSubtree(root, previousList, forward);

    // A root with a single child cannot form a page when a proxy reference would be created, and
    // fewer than two nodes never form a page.
    if ((createProxyForReference && nodeList.size() == 2) || nodeList.size() < 2) {
      return false;
    }

    NodeList commonAncestors = getAncestorList(root, layouter
        .getAdditionalParentCount(), forward);

    LayoutGraph copiedGraph = copyGraph(graph, nodeList, commonAncestors, false);
    Node copyRoot = Trees.getRoot(copiedGraph);
    Node newRoot = copyRoot;

    for (NodeCursor cursor2 = commonAncestors.nodes(); cursor2.ok(); cursor2
        .next()) {
      layouter.connectNodes(newRoot, cursor2.node());
      newRoot = getChildren(newRoot, forward).node();
    }
    if (!edgeChildren){
      layouter.connectNodes(newRoot, root);
    }

    if (isGroupingEnabled()) {
      // redo inner groups
      layouter.applyGroupStructure(copiedGraph);
    }
    layouter.updateLayoutState(copiedGraph);

    // Removes the topmost copied ancestor one at a time until the copy fits on a single page.
    for (int ign = 0; ign < commonAncestors.size(); ign++) {
      if (layouter.isSinglePage(copiedGraph)){
        break;
      }
      {
        Node nextNode = getChildren(copyRoot, forward).node();

        copiedGraph.removeNode(copyRoot);

        copyRoot = nextNode;
      }
    }
    if (layouter.isSinglePage(copiedGraph)) {
      ret = true;
      pageGraphs.add(copiedGraph);
      layouter.registerGraph(copiedGraph);

      for (NodeCursor cursor = nodeList.nodes(); cursor.ok(); cursor.next()) {
        Node nc = cursor.node();
        // The root stays in the remaining graph unless it has no predecessor and a single
        // successor; it then carries the proxy that references the new page.
        if (edgeChildren || nc != root){
          graph.removeNode(nc);
        }
      }

      if (layouter.isProxyReferenceNodeCreationEnabled() && !edgeChildren) {
        Node proxy = layouter.createProxyNode(graph, newRoot);
        // The proxy takes the root's center so it appears where the moved subtree began.
        graph.setCenter(proxy, graph.getCenter(root));
        createEdge(graph, proxy, root, newRoot, forward);
      }
      return ret;
    }
    return ret;
  }

  private Edge createEdge(LayoutGraph graph, Node source, Node target, Node origSource, 
    boolean forward) {
    Edge e = layouter.createProxyEdge(graph, source, target, origSource);
    // In backward mode the edge is reversed only when the created edge does not already start at
    // source, so its direction follows the traversal mode.
    if (!forward && e.source() != source){
      graph.reverseEdge(e);
    }
    return e;
  }

  private boolean tryMergeChildren(LayoutGraph graph, NodeList nodeList,
      NodeMap subtreeBoxes, boolean forward) {
    boolean ret = false;
    Grouping grouping = new Grouping(graph);
    for (NodeCursor cursor = nodeList.nodes(); cursor.ok(); cursor.next()) {
      Node root = getChildrenSortedBySize(cursor.node(), subtreeBoxes, forward).node();

      // Both branches below break, so each oversized node gets exactly one attempt with its
      // largest child.
      for (; root != null; ) {
        NodeList nodeList2 = collectNodes(root, forward);
        if (nodeList2.size() <= 1) {
          break;
        }
        LayoutGraph copiedGraph2 = copyGraph(graph, nodeList2, false);
        Node copyRoot = Trees.getRoot(copiedGraph2);

        // In forward mode this is the first incoming edge, the link from the subtree root to its
        // parent, so the moved page can be linked back to the remaining graph.
        Edge dedge = getFirstChildEdge(root, forward);
        EdgeInfo dinfo = context.getEdgeInfo(dedge);
        Edge actAsEdge = context.getOriginalEdge(dinfo.getId());
        Node copyPp = getFirstChild(root, forward);
        Node copyFirst = layouter.findProxyNode(copiedGraph2, new EdgeList(
            dedge), copyPp);

        layouter.linkOriginalEdge(copiedGraph2, copyFirst, copyRoot, actAsEdge, forward);

        if (isGroupingEnabled()) {
          layouter.applyGroupStructure(copiedGraph2);
        }
        layouter.updateLayoutState(copiedGraph2);
        if (layouter.isSinglePage(copiedGraph2)) {
          ret = true;
          pageGraphs.add(copiedGraph2);          
          layouter.registerGraph(copiedGraph2);

          Node parentProxy = layouter.findProxyNode(graph, new EdgeList(dedge), root);
          // The back link is created in the opposite direction of the one inside the moved page.
          layouter.linkOriginalEdge(graph, parentProxy, copyPp, actAsEdge, !forward);

          // The proxy nodes represent each other.
          NodeInfo parentProxyNodeInfo = context.getNodeInfo(parentProxy);
          NodeInfo firstProxyNodeInfo = context.getNodeInfo(copyFirst);
          layouter.setRepresentedId(firstProxyNodeInfo, parentProxyNodeInfo.getId());
          layouter.setRepresentedId(parentProxyNodeInfo, firstProxyNodeInfo.getId());

          // Remove the nodes from the original graph.
          for (NodeCursor nodeCursor = nodeList2.nodes(); nodeCursor.ok(); nodeCursor.next()) {
            graph.removeNode(nodeCursor.node());
          }
          break;
        } else {
          break;
        }
      }
    }
    grouping.dispose();
    return ret;
  }

  private static NodeList getAncestorList(Node firstChild, int maxParentCount, boolean forward) {
    NodeList ancestorList = new NodeList();
    Node j = firstChild;
    // Walks toward the root for at most maxParentCount steps. addFirst keeps the topmost ancestor
    // first: with a count of 2 the list is grandparent, parent.
    for (int i = 0; i < maxParentCount && hasChildren(j, forward); i++) {
      j = getFirstChild(j, forward);
      ancestorList.addFirst(j);
    }
    return ancestorList;
  }

  private LayoutGraph copyGraph(LayoutGraph graph, NodeList copyNodes,
      NodeList subset2, boolean forward) {
    NodeList mergedList = new NodeList(copyNodes);
    // Ancestors are appended after the relocated nodes, and both are copied into one graph.
    mergedList.addAll(subset2);
    LayoutGraph copiedGraph = copyGraph(graph, mergedList, forward);

    return copiedGraph;
  }

  private LayoutGraph copyGraph(LayoutGraph graph, NodeList copyNodes,
      boolean forward) {
    NodeCursor nodeCursor = copyNodes.nodes();
    return copySubgraph(graph, nodeCursor, forward);
  }

  private LayoutGraph copySubgraph(LayoutGraph graph, NodeCursor nodeCursor, boolean forward) {
    GraphCopier factory = new GraphCopier(layouter
        .createCopyFactory(forward));

    // only the non-group nodes are copied
    nodeCursor = filterNonGroupNodes(graph, nodeCursor).nodes();
    // Group nodes are left out of the copy; callers reapply the group structure on the copied
    // graph where it is needed.
    return (LayoutGraph) factory.copy(graph, nodeCursor);
  }

  private NodeList filterNonGroupNodes(LayoutGraph graph, NodeCursor nodeCursor) {
    NodeList ns = new NodeList();
    Grouping grouping = new Grouping(graph);
    for (; nodeCursor.ok(); nodeCursor.next()) {
      Node n = nodeCursor.node();
      if (!grouping.isGroupNode(n)) {
        ns.add(n);
      }
    }
    grouping.dispose();
    return ns;
  }
}
