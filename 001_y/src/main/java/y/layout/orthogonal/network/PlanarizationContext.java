package y.layout.orthogonal.network;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.layout.orthogonal.insertion.tree.OrthoNodeMap;
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;
import y.layout.planar.PlanarInformation;

/**
 * A planarization as the path search reads it: the embedding, its faces and the nesting tree of
 * the nodes (a node lies in the node the parent provider gives). A path passes through a node it
 * lies in from the face beside one of its edges to the face beside the edge half way round.
 */
public class PlanarizationContext {
  private final PlanarInformation planarInfo;
  private final OrthoNodeMap nodeMap;

  public PlanarizationContext(PlanarInformation planarInfo, DataProvider parents) {
    this.planarInfo = planarInfo;
    this.nodeMap = new OrthoNodeMap(planarInfo.getGraph(), parents);
  }

  public Graph getGraph() {
    return planarInfo.getGraph();
  }

  public PlanarInformation getPlanarInformation() {
    return planarInfo;
  }

  public OrthoNodeMap getOrthoNodeMap() {
    return nodeMap;
  }

  /** Computes the faces from the present order of the edges. */
  public void prepare() {
    // Call again after any reordering of edges, since faces computed earlier do not follow it.
    planarInfo.calcFaces();
  }

  public FaceCursor faces() {
    return planarInfo.faces();
  }

  public Face getFace(Edge e) {
    return planarInfo.faceOf(e);
  }

  public Edge getReverse(Edge e) {
    return planarInfo.getReverse(e);
  }

  /** The edges leaving the node, in their order round it. */
  public EdgeList getNodeEdges(Node v) {
    // A new list on each call, so callers may change it without touching the node's own order.
    return new EdgeList(v.outEdges());
  }

  /** The edges a path passing through the node starts from. */
  public EdgeList getSplitEdges(Node v) {
    // Every edge leaving the node may start a path through it.
    return getNodeEdges(v);
  }

  /** The edge half way round the node from the given one leaving it. */
  public Edge getPartnerEdge(Edge e) {
    Edge partner = e;
    // With 4 edges leaving the node, two cyclic steps reach the opposite edge. With 5, the two
    // steps stop short of half way. With out-degree 1 the edge is its own partner.
    for (int i = 0; i < e.source().outDegree() / 2; i++) {
      partner = planarInfo.cyclicNextEdge(partner);
    }
    return partner;
  }

  /** The edges the edge is now made of. */
  public EdgeList getEdgePath(Edge e) {
    // A copy of the current path, so changing it leaves the planarization as it is.
    return new EdgeList(planarInfo.getCurrentPath(e));
  }
}
