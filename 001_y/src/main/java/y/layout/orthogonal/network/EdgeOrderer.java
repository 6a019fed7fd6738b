/*
 * Fixes the cyclic order of edges around each non-root node of the ortho node tree, both for its
 * outgoing edges and for the original edges they stand for, and commits that order to the shared
 * LayoutContext. orderAll opens an update on the context and sweeps the node map with
 * OrderingVisitor. For inner nodes that have adjacent edges, the visitor runs reorderEdges, then
 * mergeEdges, then commitOrder. Leaves and nodes without adjacent edges are committed unchanged.
 */
package y.layout.orthogonal.network;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.layout.orthogonal.embedding.tree.NodeSweep;
import y.layout.orthogonal.embedding.tree.NodeVisitor;
import y.layout.orthogonal.embedding.tree.OrthoElement;
import y.layout.orthogonal.embedding.tree.OrthoNode;
import y.layout.orthogonal.embedding.tree.OrthoNodeMap;

public class EdgeOrderer
{
  private LayoutContext context;
  private Graph graph;
  private OrthoNodeMap nodeInfo;

  public EdgeOrderer(LayoutContext context)
  {
    this.context = context;
    this.graph = context.getGraph();
    this.nodeInfo = context.getNodeMap();
  }

  public static void orderAll(LayoutContext context)
  {
    EdgeOrderer eo = new EdgeOrderer(context);
    eo.orderAllNodes();
  }

  public void orderAllNodes()
  {
    context.beginUpdate();
    NodeSweep.sweep(new OrderingVisitor(), this.nodeInfo);
  }

  /**
   * Starts at the first adjacent edge and follows context.nextEdge around v until it comes back to
   * that edge. An edge pointing into v is swapped for its reverse, so only edges with v as source
   * are prepended. The list therefore ends up in the reverse of the walk order, with the starting
   * edge last.
   */
  public void reorderEdges(Node v)
  {
    boolean bk = LayoutContext.earlyExit;
    EdgeList ordering = context.getAdjacentEdges(v);
    EdgeList order = new EdgeList();
    Edge first = ordering.firstEdge();
    Edge p = context.nextEdge(first);
    order.addFirst(first);
    // walk around v and collect the edges leaving it
    while (first != p) {
      if (p.target() == v) {
        p = context.getReverseEdge(p);
        if (!bk) {
          continue;
        }
      }
      if (p.source() == v) {
        order.addFirst(p);
      }
      p = context.nextEdge(p);
      if (bk) {
        break;
      }
    }
    context.setEdgeOrder(v, order);
  }

  /**
   * Maps each adjacent edge to its original edge, turned to point away from v, and prepends it.
   * Each mapped edge is removed from v's original edges, and whatever is left there is appended
   * after the mapped ones in its existing order.
   */
  public void mergeEdges(Node v)
  {
    boolean bk = LayoutContext.earlyExit;
    EdgeList ordering = context.getAdjacentEdges(v);
    EdgeList mergeCaps = context.getOriginalEdges(v);
    EdgeList order = new EdgeList();

    for (EdgeCursor ec = ordering.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Edge firstEdge = context.getOriginalEdge(e);
      if (bk)
        return;
      if (v == firstEdge.target())
      {
        firstEdge = context.getReverseEdge(firstEdge);
      }
      order.addFirst(firstEdge);
      mergeCaps.remove(firstEdge);
      if (bk)
        break;
    }
    order.addAll(mergeCaps);
    context.setOriginalEdgeOrder(v, order);
  }

  private class OrderingVisitor
    implements NodeVisitor
  {
    public void visit(OrthoElement oe)
    {
      OrthoNode node = (OrthoNode)oe;
      Node v = node.getNode();
      // The root is neither reordered nor committed.
      if (node.isRoot()) {
        return;
      }
      EdgeList edges = context.getAdjacentEdges(v);
      if ((node.isLeaf()) || (edges.size() == 0))
      {
        context.commitOrder(v);
      }
      else {
        reorderEdges(v);
        mergeEdges(v);
        context.commitOrder(v);
      }
    }
  }
}
