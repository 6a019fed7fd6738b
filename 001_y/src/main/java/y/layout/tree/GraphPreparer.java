/*
 * Prepares a tree for compact placement. The layout method returns null when no node has a compact
 * node state; otherwise it finds the top nodes and inserts dummy nodes for assistant-marked
 * children. It then assigns a placer type to each node, builds a context and picks node placers,
 * and finally removes the dummies. The assistantNodes list is filled by createAssistantNodes and
 * read by removeAssistantNodes, so that removal must follow creation. applyPlacement only disposes
 * the context.
 */
package y.layout.tree;

import java.util.HashSet;
import java.util.Set;

import graph.algo.Trees;
import y.base.DataAcceptor;
import y.base.DataProvider;
import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.util.Maps;

class GraphPreparer
{
  private static final int MIN_ASSISTANT_DEGREE = 4;

  private final NodeList assistantNodes = new NodeList();
  private final GenericTreeLayouter layouter;

  GraphPreparer(GenericTreeLayouter layouter)
  {
    this.layouter = layouter;
  }


  TreeLayoutContext layout(LayoutGraph graph)
  {
    if (!hasPlacedNodes(graph)) {
      return null;
    }

    NodeList topLevelNodes = collectTopNodes(graph);
   
    NodeMap assistantDp = Maps.createHashedNodeMap();
    createAssistantNodes(graph, assistantDp);
    NodeMap types = Maps.createHashedNodeMap();
    assignNodeTypes(graph, types, assistantDp);

    TreeLayoutContext context =
        new TreeContextBuilder().create(graph, topLevelNodes, assistantDp, types, layouter);
    applyNodePlacers(graph, context);

    removeAssistantNodes(graph);

    return context;
  }

  void applyPlacement(TreeLayoutContext context, LayoutGraph graph)
  {
    if (context != null) {
      context.dispose();
    }
  }

  private boolean hasNodePlacer(Node node)
  {
    return layouter.getCompactNodeState(node) != null;
  }
 
  private boolean hasPlacedNodes(Graph graph)
  {
    for(NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if(hasNodePlacer(nc.node())) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Each node counts as a top node when it has a placer and its first predecessor has none, or
   * when it is the root.
   */
  private NodeList collectTopNodes(LayoutGraph graph)
  {
    NodeList result = new NodeList();

    Node root = Trees.getRoot(graph);

    NodeList dfsNodes = new NodeList();

    NodeList queue = new NodeList(root);
    while (!queue.isEmpty()) {
      Node v = queue.popNode();
      dfsNodes.add(v);
      queue.addAll(v.successors());
    }
    // Reversing the collected order lists each node after all of its descendants.
    dfsNodes.reverse();

    for (NodeCursor nc = dfsNodes.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      Node parent = (v.inDegree() == 0) ? null : v.predecessors().node();

      if (hasNodePlacer(v) && (parent == null || !hasNodePlacer(parent))) {
        result.add(v);
      }
    }

    return result;
  }

  /**
   * When the memento provider also accepts data, the chosen type is written back for each node. A
   * node recorded earlier as single-child that now gets the chain or leaf type keeps the
   * single-child strategy: it is recorded again as TYPE_SINGLE_CHILD and its placer is created
   * with strategy set.
   */
  private void applyNodePlacers(LayoutGraph graph, TreeLayoutContext context)
  {
    DataProvider dp = graph.getDataProvider(CompactNodePlacer.STRATEGY_MEMENTO_DPKEY);
    DataAcceptor da = (dp instanceof DataAcceptor) ? (DataAcceptor) dp : null;

    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      if (context.isLeaf(v) || !hasNodePlacer(v)) {
        // leaves or unsupported nodes must neither be handled by the placer
        // nor added to the decision strategy
        continue;
      }
      int type = context.getLevel(v);
      CompactNodePlacer.CompactNodeInfo cni = (dp == null) ? null : (CompactNodePlacer.CompactNodeInfo) dp.get(
          v);
      boolean strategy =
          (cni != null && cni.type == NodePlacerType.TYPE_SINGLE_CHILD &&
              (type == NodePlacerType.TYPE_CHAIN || type == NodePlacerType.TYPE_LEAF));
     
      if (da != null) {
        da.set(v, new CompactNodePlacer.CompactNodeInfo(strategy ? NodePlacerType.TYPE_SINGLE_CHILD : type));
      }
     
      CompactNodePlacer.CompactNodeState cnp = layouter.getCompactNodeState(v);
      // Assistant-type nodes get an AssistantPlacer whose spacing is the larger of the two placer
      // distances. The loop stops at the first leaf child, and only that child's placer is built
      // here.
      if (type == NodePlacerType.TYPE_ASSISTANT) {
        AssistantPlacer ap = new AssistantPlacer();
        ap.setSpacing(Math.max(cnp.getPlacer().getHorizontalDistance(), cnp.getPlacer().getVerticalDistance()));
        cnp.setNodePlacer(ap);
        Node lastChild = null;
        for (NodeCursor children = v.successors(); children.ok(); children.next()) {
          Node child = children.node();
          if (context.isLeaf(child)) {
            lastChild = child;
            break;
          }
        }
        if (lastChild != null) {
          ap.setChildNodePlacer(
              new CompactNodePlacer().createNodePlacer(lastChild, context.getLevel(lastChild), strategy));
        }
      } else {
        cnp.setNodePlacer(cnp.getPlacer().createNodePlacer(v, type, strategy));
      }
    }
  }

  /**
   * Each dummy's parent is the source of its first in-edge. The next edge is saved before the
   * current one moves, because changeEdge removes it from the dummy's out-edges.
   */
  private void removeAssistantNodes(LayoutGraph graph)
  {
    if (!assistantNodes.isEmpty()) {
      for (NodeCursor nc = assistantNodes.nodes(); nc.ok(); nc.next()) {
        Node assistant = nc.node();
        Node parent = assistant.firstInEdge().source();

        Edge e = assistant.firstOutEdge();
        while (e != null) {
          Edge nextEdge = e.nextOutEdge();
          graph.changeEdge(e, parent, e.target());
          e = nextEdge;
        }
        graph.removeNode(assistant);
      }
    }
  }

  /**
   * Nodes without an in-edge are never marked, because callers take the parent from the first
   * in-edge.
   */
  private static boolean isMarked(Node node, DataProvider amarked)
  {
    return amarked != null && node.inDegree() != 0 && amarked.getBool(node);
  }

  /**
   * Moves the non-assistant children of each parent of an assistant node below a new dummy node
   * and marks the dummy nodes in the given map.
   */
  private void createAssistantNodes(LayoutGraph graph, NodeMap result)
  {
    DataProvider amarked = graph.getDataProvider(AssistantPlacer.ASSISTANT_DPKEY);
    if (amarked == null) {
      return;
    }

    Set createdParents = new HashSet();

    NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      Node node = nc.node();
      if (isMarked(node, amarked) && createdParents.add(node)) {

        Node parent = node.firstInEdge().source();
        Node left = graph.createNode();
        graph.setSize(left, 1, 1);
        Edge e = parent.firstOutEdge();
        while (e != null) {
          Edge nextEdge = e.nextOutEdge();
          Node n = e.target();
          boolean assistantNeeded = amarked.getBool(n);
          if (!assistantNeeded) {
            graph.changeEdge(e, left, n);
          } else {
            createdParents.add(n);
          }
          e = nextEdge;
        }
        if (left.outDegree() > 0) {
          graph.createEdge(parent, left);
          assistantNodes.add(left);
          result.setBool(left, true);
        } else {
          graph.removeNode(left);
        }
      }
      nc.next();
    }
  }

  /**
   * Counts children with no out-edges; a leaf itself returns 0.
   */
  static int countLeafChildren(Node node)
  {
    if (node.outDegree() == 0) {
      return 0;
    }
    int result = 0;
    for (NodeCursor nc = node.successors(); nc.ok(); nc.next()) {
      if (nc.node().outDegree() == 0) {
        result++;
      }
    }
    return result;
  }

  /**
   * The checks run in order: a marked child gives the chain type, exactly one child gives
   * single-child, and at least four children that are all leaves give the rotated type for dummies
   * or block otherwise. Everything else becomes assistant for dummies or leaf. For example, a
   * plain node with five leaf children gets TYPE_BLOCK, and one with three gets TYPE_LEAF.
   */
  private void assignNodeTypes(LayoutGraph graph, NodeMap types, DataProvider ass)
  {
    DataProvider amarked = graph.getDataProvider(AssistantPlacer.ASSISTANT_DPKEY);

    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      if (hasMarkedChild(v, amarked)) {
        types.setInt(v, NodePlacerType.TYPE_CHAIN);
      } else if (v.outDegree() == 1) {
        types.setInt(v, NodePlacerType.TYPE_SINGLE_CHILD);
      } else {
        int n = countLeafChildren(v);
        if ((n == v.outDegree()) && (n >= GraphPreparer.MIN_ASSISTANT_DEGREE)) {
          if (ass.getBool(v)) {
            types.setInt(v, NodePlacerType.TYPE_ROTATED);
          } else {
            types.setInt(v, NodePlacerType.TYPE_BLOCK);
          }
        } else {
          if (ass.getBool(v)) {
            types.setInt(v, NodePlacerType.TYPE_ASSISTANT);
          } else {
            types.setInt(v, NodePlacerType.TYPE_LEAF);
          }
        }
      }
    }
  }

  /**
   * Returns false when no assistant provider exists.
   */
  private static boolean hasMarkedChild(Node node, DataProvider amarked)
  {
    if(amarked == null) {
      return false;
    }
    for(NodeCursor nc = node.successors(); nc.ok(); nc.next()) {
      if(isMarked(nc.node(), amarked)) {
        return true;
      }
    }
    return false;
  }
}
