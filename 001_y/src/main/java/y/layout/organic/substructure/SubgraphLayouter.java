/*
 * Runs a layout on a detached copy of a substructure's nodes and the edges among them, then writes
 * node centers and edge paths back onto the originals. layoutSubcomponent drives a fixed order:
 * prepareCopy, copy, optional node sort, doSubcomponentLayoutOnCopy, copy back, finishCopy.
 * Subclasses supply the layout step and may override the two hooks. Four maps link originals and
 * copies in both directions. They are rebuilt on every call, so the lookup methods only answer for
 * the most recent copy.
 */
package y.layout.organic.substructure;

import java.util.Comparator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.geom.YDimension;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.util.Maps;

//NOTE: Terminology
//original: the original node/edge, as used part of the subcomponents to layout
//copy: the corresponding nodes/edges in the temporary, the graph-copy
abstract class SubgraphLayouter {

  private NodeMap copyOfNode;
  private NodeMap originalOfNode;
  private EdgeMap copyOfEdge;
  private EdgeMap originalOfEdge;
  /**
   * Compares original nodes; it reaches the copy through MappedComparator.
   */
  private Comparator nodeComparator;

  public Comparator getNodeComparator() {
    return nodeComparator;
  }

  public void setNodeComparator(Comparator nodeComparator) {
    this.nodeComparator = nodeComparator;
  }

  /**
   * Builds a chain of comparators. The default node comparator comes first; it is wrapped by a
   * node-type comparator when the graph has node types, and that result is wrapped by a rank
   * comparator when root has children. The outermost wrapper is returned.
   */
  static Comparator createComparator(Substructure2 root) {
    LayoutGraph graph = root.graph;
    DelegatingComparator cmp = new DefaultNodeComparator(graph);

    DataProvider typeProvider = graph.getDataProvider(Layouter.NODE_TYPE_DPKEY);
    if (typeProvider != null) {
      ProviderComparator pc = new ProviderComparator(graph, typeProvider);
      pc.setComparator(cmp);
      cmp = pc;
    }

    if (!root.children.isEmpty()) {
      NodeRankComparator nrc = new NodeRankComparator(root);
      nrc.setComparator(cmp);
      cmp = nrc;
    }
    return cmp;
  }

  public void layoutSubcomponent(Substructure2 root) {
    // An empty substructure returns before either hook runs, so prepareCopy and finishCopy are not
    // called for it.
    if (root.nodes.isEmpty()) {
      return;
    }
    LayoutGraph graph = root.graph;
    prepareCopy(root, graph);

    // New maps on every call drop the links of any previous copy.
    copyOfNode = Maps.createHashedNodeMap();
    originalOfNode = Maps.createHashedNodeMap();

    copyOfEdge = Maps.createHashedEdgeMap();
    originalOfEdge = Maps.createHashedEdgeMap();

    DefaultLayoutGraph copy = createCopyGraph(root.nodes, graph);

    if (nodeComparator != null) {
      //compare the copied nodes by their originals
      copy.sortNodes(new MappedComparator(nodeComparator));
    }

    doSubcomponentLayoutOnCopy(copy);

    // Copy-back runs before finishCopy, so that hook sees the final positions on the main graph.
    copyLayoutBack(copy, graph);
    finishCopy(root, graph, copy);
  }

  private void copyLayoutBack(LayoutGraph src, LayoutGraph target) {
    for (NodeCursor nc = src.nodes(); nc.ok(); nc.next()) {
      final Node n = nc.node();
      final Node originalNode = getOriginal(n);
      // Only centers are written back; node sizes stay as they are in the main graph.
      target.setCenter(originalNode, src.getCenter(n));
    }
    for (EdgeCursor ec = src.edges(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      final Edge originalEdge = getOriginalEdge(e);
      target.setPath(originalEdge, src.getPath(e));
    }
  }

  /**
   * Returns null before the first layoutSubcomponent call and for nodes outside the latest copy.
   */
  Node getCopy(Node original) {
    return copyOfNode == null ? null : (Node) copyOfNode.get(original);
  }

  Node getOriginal(Node copy) {
    return originalOfNode == null ? null : (Node) originalOfNode.get(copy);
  }

  Edge getCopyEdge(Edge original) {
    return copyOfEdge == null ? null : (Edge) copyOfEdge.get(original);
  }

  Edge getOriginalEdge(Edge copy) {
    return originalOfEdge == null ? null : (Edge) originalOfEdge.get(copy);
  }

  protected abstract void doSubcomponentLayoutOnCopy(LayoutGraph copy);

  protected void prepareCopy(Substructure2 root, LayoutGraph mainGraph) {}

  protected void finishCopy(Substructure2 root, LayoutGraph mainGraph, LayoutGraph copy) {}

  //creates a copy of the given nodes and the edges between them for layout purposes.
  private DefaultLayoutGraph createCopyGraph(NodeList nodes, LayoutGraph mainGraph) {
    DefaultLayoutGraph copy = new DefaultLayoutGraph();

    //first copy all nodes
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      YDimension dim = mainGraph.getSize(n);
      Node copyNode = copy.createNode();
      copy.setSize(copyNode, dim);
      copy.setLocation(copyNode, mainGraph.getLocation(n));

      copyOfNode.set(n, copyNode);
      originalOfNode.set(copyNode, n);
    }

    //then copy all edges
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      Node copyNode = (Node) copyOfNode.get(n);
      // Walking only out-edges visits each edge once, from its source.
      for (EdgeCursor ec = n.outEdges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        Node copyEndpoint = (Node) copyOfNode.get(e.target());
        if (copyEndpoint == null) {
          //target not part of the component
          continue;
        }
        // An edge is copied only when both of its ends are members, so a member's self-loop is
        // copied as well.
        Edge just = copy.createEdge(copyNode, copyEndpoint);
        copyOfEdge.set(e, just);
        originalOfEdge.set(just, e);
      }
    }
    return copy;
  }

  private class MappedComparator implements Comparator {
    private final Comparator delegate;

    MappedComparator(Comparator delegate) {
      this.delegate = delegate;
    }

    /**
     * Translates both copied nodes back to their originals, because the delegate compares nodes of
     * the main graph.
     */
    public int compare(Object o1, Object o2) {
      Node original1 = getOriginal((Node) o1);
      Node original2 = getOriginal((Node) o2);
      return delegate.compare(original1, original2);
    }
  }

}
