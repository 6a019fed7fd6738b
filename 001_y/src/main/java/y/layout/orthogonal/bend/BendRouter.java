package y.layout.orthogonal.bend;

import graph.algo.GraphConnectivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import graph.algo.NetworkFlows;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.layout.orthogonal.edgelabel.LayoutContext;
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;
import y.layout.planar.PlanarInformation;
import y.util.Maps;

/**
 * The angles and bends of an embedding with fewest bends (Tamassia): a minimum cost flow in which
 * each node gives 4 quarter turns to its corners (1 to 4 each), a face of k edges takes 2k - 4 (the
 * outer face of its component 2k + 4) and a unit sent from face f to face g across an edge is a
 * bend with a right angle in f, at the edge's weight (1 where none is given; none across a blocked
 * edge). A corner of a preferred angle (the {@link EdgePath}s of the node map: the corner before
 * the path's last edge, index + 1 quarter turns) costs its weight for each quarter turn more.
 * The result for each edge, in the output map: the quarter turns of the corner before the edge at
 * its source, then its turns (1 left, -1 right).
 */
public class BendRouter {
  private LayoutContext context;
  /** The representation bound, and its graph, for subclasses that set costs before routing. */
  protected LayoutContext representation;
  protected Graph graph;
  private boolean labelLayoutEnabled;
  private NodeMap nodeMap;
  private EdgeMap blockedEdges;
  private EdgeMap edgeWeights;
  private EdgeMap output;
  private boolean compact;
  private long maximumDuration = Long.MAX_VALUE;
  private int bendCount;

  /**
   * Sets both the private context and the protected representation, so subclasses see the same one
   * the router uses.
   */
  public void bind(LayoutContext context) {
    this.context = context;
    this.representation = context;
    this.graph = context.getGraph();
  }

  public void setNodeMap(NodeMap nodeMap) {
    this.nodeMap = nodeMap;
  }

  public void setMaximumDuration(long maximumDuration) {
    this.maximumDuration = maximumDuration;
  }

  public void setBlockedEdges(EdgeMap blockedEdges) {
    this.blockedEdges = blockedEdges;
  }

  public void setEdgeWeights(EdgeMap edgeWeights) {
    this.edgeWeights = edgeWeights;
  }

  public void setCompact(boolean compact) {
    this.compact = compact;
  }

  /** The compact flag, under the name the core's bend stage uses. */
  public void setCompactionEnabled(boolean compact) {
    setCompact(compact);
  }

  /** Whether labels take room on the edges; kept for the stages that read it. */
  public void setLabelLayoutEnabled(boolean labelLayoutEnabled) {
    this.labelLayoutEnabled = labelLayoutEnabled;
  }

  /** The cost of one bend of each edge: the edge weights of the flow. */
  public void setBendCosts(EdgeMap bendCosts) {
    setEdgeWeights(bendCosts);
  }

  /** Computes the shape; subclasses set their costs first. */
  public void route() {
    compute();
  }

  public void setOutput(EdgeMap output) {
    this.output = output;
  }

  public int getBendCount() {
    return bendCount;
  }


  /**
   * Builds the network, solves it and writes one label per edge of the planar information's graph;
   * needs bind and setOutput first.
   */
  public void compute() {
    PlanarInformation pi = context.getPlanarInformation();
    Graph work = pi.getGraph();
    Graph net = new Graph();
    final NodeMap supply = Maps.createHashedNodeMap();
    final EdgeMap lower = Maps.createHashedEdgeMap();
    final EdgeMap upper = Maps.createHashedEdgeMap();
    final EdgeMap cost = Maps.createHashedEdgeMap();
    Map vertexNode = new HashMap();
    for (NodeCursor nc = work.nodes(); nc.ok(); nc.next()) {
      // Each edge leaving a node opens a corner of at least one quarter turn, and a node has only
      // four to give.
      if (nc.node().outDegree() > 4) {
        throw new IllegalArgumentException("orthogonal layout needs nodes with at most four edges");
      }
      Node v = net.createNode();
      vertexNode.put(nc.node(), v);
      // A node with no edges has no corners, so it supplies nothing.
      supply.setInt(v, nc.node().outDegree() > 0 ? 4 : 0);
    }
    Map preferred = preferredAngles();
    List outer = outerFaces(pi);
    Map faceNode = new HashMap();
    for (FaceCursor fc = pi.faces(); fc.ok(); fc.next()) {
      Face f = fc.face();
      Node n = net.createNode();
      faceNode.put(f, n);
      // Demand of a face of k edges: an inner face of 4 edges takes 2*4 - 4 = 4 quarter turns; the
      // outer face of 4 edges takes 12.
      supply.setInt(n, -(2 * f.size() + (outer.contains(f) ? 4 : -4)));
    }
    Map angleArcs = new HashMap();
    Map bendArc = new HashMap();
    for (FaceCursor fc = pi.faces(); fc.ok(); fc.next()) {
      Face f = fc.face();
      for (EdgeCursor ec = f.edges(); ec.ok(); ec.next()) {
        Edge d = ec.edge();
        Node from = (Node) vertexNode.get(d.source());
        Node to = (Node) faceNode.get(f);
        EdgePath path = (EdgePath) preferred.get(d);
        // a corner of at least one quarter turn; each further one alone, at its cost
        List arcs = new ArrayList();
        // Four unit arcs per corner; the first has lower bound 1, so their total flow is the
        // corner's size, 1 to 4 quarter turns.
        for (int k = 1; k <= 4; k++) {
          Edge a = net.createEdge(from, to);
          lower.setInt(a, k == 1 ? 1 : 0);
          upper.setInt(a, 1);
          // With path index 0 and weight 5, arcs 2 to 4 cost 5 each: a corner of 1 quarter turn is
          // free, one of 3 costs 10.
          cost.setInt(a, path != null && k > path.getIndex() + 1 ? path.getWeight().intValue() : 0);
          arcs.add(a);
        }
        angleArcs.put(d, arcs);
        Face g = pi.faceOf(pi.getReverse(d));
        // Blocking either direction of an edge removes bends across it in both directions.
        boolean blocked = blockedEdges != null && (blockedEdges.getBool(d) || blockedEdges.getBool(pi.getReverse(d)));
        // An edge with the same face on both sides gets no bend arc, since a bend there would run
        // from a face to itself.
        if (g != f && !blocked) {
          Edge b = net.createEdge((Node) faceNode.get(f), (Node) faceNode.get(g));
          upper.setInt(b, 4 * work.edgeCount() + 4);
          cost.setInt(b, edgeWeights != null && edgeWeights.get(d) != null ? edgeWeights.getInt(d) : 1);
          bendArc.put(d, b);
        }
      }
    }
    EdgeMap flow = Maps.createHashedEdgeMap();
    NetworkFlows.minCostFlow(net, lower, upper, cost, supply, flow, null);

    bendCount = 0;
    for (EdgeCursor ec = work.edges(); ec.ok(); ec.next()) {
      Edge d = ec.edge();
      Edge r = pi.getReverse(d);
      // Flow out of this edge's face across it gives left turns; flow across the reverse gives
      // right turns.
      int left = bendArc.containsKey(d) ? flow.getInt(bendArc.get(d)) : 0;
      int right = bendArc.containsKey(r) ? flow.getInt(bendArc.get(r)) : 0;
      // With left 2 and right 1 the label is {angle, 1, 1, -1}.
      int[] label = new int[1 + left + right];
      List arcs = (List) angleArcs.get(d);
      for (int k = 0; arcs != null && k < arcs.size(); k++) {
        label[0] += flow.getInt(arcs.get(k));
      }
      for (int i = 1; i < label.length; i++) {
        label[i] = i <= left ? 1 : -1;
      }
      output.set(d, label);
      // Inserted edges add nothing, so an edge and its inserted reverse count their bends once.
      bendCount += pi.isInsertedEdge(d) ? 0 : left + right;
    }
  }

  /** The preferred corner before the last edge of each path of two edges of the node map. */
  private Map preferredAngles() {
    Map preferred = new HashMap();
    if (nodeMap == null) {
      return preferred;
    }
    for (NodeCursor nc = context.getGraph().nodes(); nc.ok(); nc.next()) {
      YList paths = (YList) nodeMap.get(nc.node());
      for (int i = 0; paths != null && i < paths.size(); i++) {
        EdgePath path = (EdgePath) paths.get(i);
        // Only paths with no segments and a given weight set a preferred corner.
        if (path.getSegmentCount() == 0 && path.getWeight() != null) {
          Edge last = null;
          for (EdgeCursor ec = path.edgeCursor(); ec.ok(); ec.next()) {
            last = ec.edge();
          }
          preferred.put(last, path);
        }
      }
    }
    return preferred;
  }

  /** The outer face of the planar information, else the largest face, of each component. */
  private static List outerFaces(PlanarInformation pi) {
    NodeMap comp = Maps.createHashedNodeMap();
    GraphConnectivity.connectedComponents(pi.getGraph(), comp);
    Map best = new HashMap();
    for (FaceCursor fc = pi.faces(); fc.ok(); fc.next()) {
      Face f = fc.face();
      // A face belongs to the component of the source of its first edge.
      Integer c = new Integer(comp.getInt(f.edges().edge().source()));
      Face b = (Face) best.get(c);
      // The planar information's outer face always wins; otherwise a strictly larger face replaces
      // the kept one.
      if (b == null || (b != pi.getOuterFace() && (f == pi.getOuterFace() || b.size() < f.size()))) {
        best.put(c, f);
      }
    }
    return new ArrayList(best.values());
  }
}
