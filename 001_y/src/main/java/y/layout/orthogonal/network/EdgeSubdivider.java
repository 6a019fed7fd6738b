/*
 * Replaces each edge whose ends lie in different ortho tree nodes by a chain of new segment edges,
 * each with its own reverse edge. The chain climbs from the source up the tree and then descends
 * to the target. subdivideEdges runs this over a snapshot of the edges inside one update on the
 * LayoutContext and returns the edges that were split. Each segment is registered with the context
 * (list cell, original edge, link to its neighbour), the chain replaces the edge and its twin at
 * both end nodes, and the original pair is hidden.
 */
package y.layout.orthogonal.network;

import y.base.Edge;
import y.base.EdgeList;
import y.base.Graph;
import y.base.ListCell;
import y.base.YList;
import y.layout.orthogonal.embedding.tree.OrthoNode;
import y.layout.orthogonal.embedding.tree.OrthoNodeMap;
import y.layout.orthogonal.embedding.tree.OrthoNodes;
import y.layout.planar.BendAndCrossingCostHelper;

public class EdgeSubdivider
{
  private LayoutContext context;
  private Graph graph;
  private OrthoNodeMap nodeInfo;

  public EdgeSubdivider(LayoutContext context)
  {
    this.context = context;
    this.graph = context.getGraph();
    this.nodeInfo = context.getNodeMap();
  }

  public static EdgeList subdivide(LayoutContext context)
  {
    return new EdgeSubdivider(context).subdivideEdges();
  }

  public EdgeList subdivideEdges()
  {
    boolean bk = LayoutContext.earlyExit;
    EdgeList newEdges = new EdgeList();
    context.beginUpdate();
    Edge[] edges = graph.getEdgeArray();
    for (int i = 0; i < edges.length; i++) {
      EdgeList segments = subdivideEdge(edges[i]);
      if (bk) return segments;
      if (segments != null) {
        newEdges.add(edges[i]);
      }
      if (bk) {
        break;
      }
    }
    context.endUpdate();
    return newEdges;
  }

  /**
   * Returns null when e is no longer in the graph or both ends map to the same ortho node.
   * Otherwise returns the segment list, which is also stored in the context as e's segments.
   */
  public EdgeList subdivideEdge(Edge e)
  {
    boolean bk = LayoutContext.earlyExit;
    if (!graph.contains(e)) {
      return null;
    }

    // Working from the forward edge of the pair keeps source and target consistent whichever edge
    // was passed in.
    if (context.isReverseEdge(e)) {
      e = context.getReverseEdge(e);
    }
    BendAndCrossingCostHelper ah = context
      .getLayouter()
      .getBendAndCrossingCostHelper();

    Edge twin = context.getReverseEdge(e);

    OrthoNode src = nodeInfo.getOrthoNode(e.source());
    OrthoNode tgt = nodeInfo.getOrthoNode(e.target());
    if (OrthoNodes.isSame(src, tgt)) return null;

    YList contactSegs = new YList();

    EdgeList segment = new EdgeList();
    context.setSegments(e, segment);

    // lift the target up to the depth of the source
    while (tgt.getDepth() > src.getDepth()) {
      // The pushed nodes form a stack, so the descent pops them from the shallowest down to the
      // original target node.
      contactSegs.push(tgt);
      tgt = (OrthoNode)tgt.getParent();
      if (bk) {
        break;
      }
    }
    Edge newEdge = null;
    Edge prevSegment = null;
    Edge firstOutSeg = null;
    ascend:
    {
      // climb from the source until both paths meet
      while (!OrthoNodes.isSame(src, tgt)) {
        OrthoNode opposite = (OrthoNode)src.getParent();
        newEdge = graph.createEdge(src.getNode(), opposite.getNode());
        context.createReverseEdge(newEdge);
        ListCell cell = segment.addLast(newEdge);
        if (bk) {
          break ascend;
        }
        context.setListCell(newEdge, cell);
        context.setOriginalEdge(newEdge, e);
        if (prevSegment != null) {
          context.linkSegments(prevSegment, newEdge);
        }
        // Once both sides are at equal depth, each step raises the target too and pushes it for
        // the descent, so the two paths meet at the common ancestor. Example with siblings: one
        // segment is created from src to the parent, tgt is pushed, and the descent adds the
        // segment from the parent to tgt, giving two segments.
        if (src.getDepth() == tgt.getDepth()) {
          contactSegs.push(tgt);
          tgt = (OrthoNode)tgt.getParent();
        }
        prevSegment = newEdge;
        src = opposite;
      }
      // Pushes the target side's sibling, so the descent starts with the segment across to it;
      // when one end encloses the other, src is that node itself and nothing is crossed.
      if (src != tgt) {
        contactSegs.push(tgt);
      }
    }
    descend:
    {
      // descend along the collected path down to the target
      while (!contactSegs.isEmpty()) {
        OrthoNode opposite = (OrthoNode)contactSegs.pop();
        newEdge = graph.createEdge(src.getNode(), opposite.getNode());
        context.createReverseEdge(newEdge);
        ListCell cell = segment.addLast(newEdge);
        context.setListCell(newEdge, cell);
        context.setOriginalEdge(newEdge, e);
        // On the first pass, firstOutSeg is still null, so no link is made here.
        context.linkSegments(firstOutSeg, newEdge);

        if (bk) {
          break descend;
        }

        // Only the first descending segment is linked here, to the last ascending one. Later
        // descending segments are linked to their predecessor through firstOutSeg above.
        if ((prevSegment != null) && (firstOutSeg == null)) {
          context.linkSegments(prevSegment, newEdge);
        }
        firstOutSeg = newEdge;
        prevSegment = newEdge;
        src = opposite;
      }

      // The forward edge is replaced at its source by the chain's first segment. The twin is
      // replaced at its target by the reverse of the last segment, so each end sees the chain in
      // its own direction.
      context.replaceEdge(
        e.source(), 
        e, 
        segment.firstEdge());
      context.replaceEdge(
        e.target(), 
        twin, 
        context.getReverseEdge(segment.lastEdge()));
    }

    // When the layouter has a bend and crossing cost helper, it is told about the split before e
    // and its twin are hidden.
    if (ah != null) {
      ah.subdivide(e, segment);
    }
    graph.hide(e);
    graph.hide(twin);
    return segment;
  }
}
