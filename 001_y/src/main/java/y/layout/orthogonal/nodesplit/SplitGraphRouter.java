/*
 * Replaces each node with five or more out-edges by a ring of split nodes, so that a layout can
 * run on a graph in which every split node has at most four edges, and then maps the result back.
 * setPlanarInformation must come first. reset builds the split graph, its planar information and a
 * face map flagging the face each large node became. run, called after the split graph has
 * coordinates, sizes and places the input nodes from split node centres and copies edge paths
 * back. Each input edge maps to one split edge between the split nodes at its two ends.
 */
package y.layout.orthogonal.nodesplit;

import java.util.Comparator;
import java.util.List;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutGraph;
import y.layout.orthogonal.edgelabel.EdgeDirectionMap;
import y.layout.planar.Face;
import y.layout.planar.FaceCursor;
import y.layout.planar.FaceMap;
import y.layout.planar.PlanarInformation;
import y.layout.planar.SimplePlanarInformation;
import y.util.Comparators;
import y.util.Maps;

public class SplitGraphRouter implements y.layout.orthogonal.edgelabel.NodeSplitter {

  /**A node is sized to the bounding box of its split points.*/
  public static final short MODE_NODE_BOX = 0;
  /**A node is shrunk and centred on its split points.*/
  public static final short MODE_NODE_CENTER = 1;

  private LayoutGraph inputGraph;
  private PlanarInformation inputPlanarInfo;
  private LayoutGraph splitGraph;
  private PlanarInformation splitPlanarInfo;

  private short mode;

  /**
   * Base size in layout units: centre mode gives nodes half of it as width and height, box mode
   * adds half of it as padding.
   */
  private int nodeSize;

  /**
   * Holds the single split node of a node with at most four out-edges; for larger nodes it holds a
   * ring edge during reset and the node's face afterwards.
   */
  private NodeMap nodeImage;
  /**
   * Input edge to the split edge joining its source-side and target-side split nodes.
   */
  private EdgeMap edgeImage;
  /**
   * Split node at which each input edge starts; a large node has a separate one for each out-edge.
   */
  private EdgeMap edgeSourceNode;
  /**
   * Split node at which each input edge ends, which is the start node of its reverse.
   */
  private EdgeMap edgeTargetNode;

  private EdgeDirectionMap settings;

  public SplitGraphRouter() {
  }

  public void setPlanarInformation(PlanarInformation planarInfo) {
    this.inputGraph = (LayoutGraph) planarInfo.getGraph();
    this.inputPlanarInfo = planarInfo;
  }
  
  public void setMode(int mode) {
    this.mode = (short) mode;
  }
  
  public void setNodeSize(int dim) {
    this.nodeSize = dim;
  }
  
  public PlanarInformation getPlanarInformation() {
    return splitPlanarInfo;
  }
  public void setRouter(EdgeDirectionMap settings) {
    this.settings = settings;
  }
  
  public void reset() {
    Edge edge;
    Node node;
    Node n, m, n2;
    Edge m2;

    // One edge of the input outer face is kept so that its image can fix the split graph's outer
    // face once faces are computed.
    edge = inputPlanarInfo.getOuterFace().edges().edge();

    splitGraph = new DefaultLayoutGraph();
    splitPlanarInfo = new PlanarInformation(splitGraph);

    nodeImage = Maps.createIndexNodeMap(new Object[inputGraph.N()]);
    edgeImage = Maps.createIndexEdgeMap(new Object[inputGraph.E()]);

    for (NodeCursor nc = inputGraph.nodes(); nc.ok(); nc.next()) {
      node = nc.node();
      if (node.outDegree() < 5) {
        n = splitGraph.createNode();
        nodeImage.set(node, n);
      }
    }

    edgeSourceNode = Maps.createIndexEdgeMap(new Object[inputGraph.E()]);
    edgeTargetNode = Maps.createIndexEdgeMap(new Object[inputGraph.E()]);
    // Must run after the small nodes have images, because their out-edges reuse that image while
    // large nodes get fresh split nodes.
    assignEdgeEndpoints(edgeSourceNode, edgeTargetNode);

    // nodes with more than four edges get a ring of split nodes, later replaced by its face
    for (NodeCursor nc = inputGraph.nodes(); nc.ok(); nc.next()) {
      node = nc.node();
      if (node.outDegree() == 0) continue;

      EdgeCursor ec = node.outEdges();
      Edge e0, e1;
      e0 = ec.edge();
      n = (Node)edgeSourceNode.get(e0);

      // Starting at the second out-edge and wrapping round, each step links the previous edge's
      // start node to this one's. The loop stops once e0 is handled, so a node of degree k yields
      // k image edges; a degree-1 node wraps straight to e0.
      for (ec.cyclicNext(); ec.ok(); ec.cyclicNext()) {
        e1 = ec.edge();
        n2 = (Node)edgeSourceNode.get(e1);
        m = (Node)edgeTargetNode.get(e1);

        m2 = createSplitEdge(n, n2);
        // Only large nodes keep a ring edge in nodeImage, which is used later to find the ring's
        // face; for small nodes both ends are the same node, so createSplitEdge returns null.
        if (node.outDegree() > 4) nodeImage.set(node, m2);
        n = (Node)edgeSourceNode.get(e1);

        // The image edge runs from this edge's own start node to its target-side split node.
        m2 = splitGraph.createEdge(n2, m);
        edgeImage.set(e1, m2);

        if (e1 == e0) break;
      }
    }
    for (EdgeCursor ec = inputGraph.edges(); ec.ok(); ec.next()) {
      Edge inputEdge = ec.edge();

      // Inserted and original marks and reverse pairs are carried over to the image edges.
      if (inputPlanarInfo.isInsertedEdge(inputEdge)) {
        splitPlanarInfo.markAsInsertedEdge((Edge)edgeImage.get(inputEdge));
      } else {
        splitPlanarInfo.markAsOriginalEdge((Edge)edgeImage.get(inputEdge));
      }

      Edge reverse = inputPlanarInfo.getReverse(inputEdge);
      splitPlanarInfo.setReverse((Edge)edgeImage.get(inputEdge),
                                 (Edge)edgeImage.get(reverse));
    }

    // The map is registered as the node-faces data provider, so code holding the split graph can
    // tell node faces apart.
    FaceMap fm = splitPlanarInfo.createFaceMap();
    splitGraph.addDataProvider("y.layout.orthogonal.general.NodeSplitter.NODE_FACES", fm);

    // Faces must exist before the outer face is chosen and before ring edges can be mapped to
    // faces.
    splitPlanarInfo.calcFaces();

    edge = (Edge)edgeImage.get(edge);
    splitPlanarInfo.setOuterFace(splitPlanarInfo.faceOf(edge));

    for (FaceCursor fc = splitPlanarInfo.faces(); fc.ok(); fc.next()) {
      fm.setBool(fc.face(), false);
    }

    for (NodeCursor nc = inputGraph.nodes(); nc.ok(); nc.next()) {
      node = nc.node();
      if (node.outDegree() <= 4) continue;

      // The face on the stored ring edge's side becomes the node's image and is flagged as a node
      // face.
      edge = (Edge)nodeImage.get(node);
      Face f = splitPlanarInfo.faceOf(edge);
      nodeImage.set(node, f);
      fm.setBool(f, true);
    }

    {
      for (FaceCursor fc = splitPlanarInfo.faces(); fc.ok(); fc.next()) {
        Face f = (Face)fc.current();

        if (fm.getBool(f)) {
          // Every edge on a node face is marked original, and its reverse is marked inserted.
          for (EdgeCursor ec = f.edges(); ec.ok(); ec.next()) {
            edge = ec.edge();
            splitPlanarInfo.markAsInsertedEdge(splitPlanarInfo.getReverse(edge));
            splitPlanarInfo.markAsOriginalEdge(edge);
          }
        }
      }
    }
  }

  /**
   * Small sources share their one image node; a source with five or more out-edges gets a fresh
   * split node on each call, that is, one per out-edge.
   */
  private Node getSplitNode(Edge edge) {
    Node n;
    if (edge.source().outDegree() < 5) {
      n = (Node)nodeImage.get(edge.source());
    } else {
      n = splitGraph.createNode();
    }
    return n;
  }

  /**
   * Creates a ring edge and its reverse between two split nodes, records them as a reverse pair
   * and returns the edge from n2 to n1; returns null when both nodes are the same.
   */
  private Edge createSplitEdge(Node n1, Node n2) {
    Edge e1, e2;

    if (n1.equals(n2)) {
      return null;
    }
    e1 = splitGraph.createEdge(n1, n2);

    EdgeCursor ec = n2.outEdges();

    // If n2 has no out-edge yet, the reverse is appended; otherwise it is created relative to an
    // existing out-edge of n2, which fixes its place in n2's edge order.
    if (!ec.ok()) {
      e2 = splitGraph.createEdge(n2, n1);
    } else {
      ec.next();
      e2 = ec.edge();
      e2 = splitGraph.createEdge(n2, e2, n1, null, 1, 0);
    }
    splitPlanarInfo.setReverse(e1, e2);
    return e2;
  }

  /**
   * All source entries are assigned first, because an edge's target node is read from its
   * reverse's source entry.
   */
  private void assignEdgeEndpoints(EdgeMap mapSource, EdgeMap mapTarget) {
    EdgeCursor ec;
    for (NodeCursor nc = inputGraph.nodes(); nc.ok(); nc.next()) {
      ec = nc.node().outEdges();
      for (; ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        mapSource.set(edge, getSplitNode(edge));
      }
    }
    ec = inputGraph.edges();
    for (; ec.ok(); ec.next()) {
      Edge e1 = ec.edge();
      Edge e2 = inputPlanarInfo.getReverse(e1);
      mapTarget.set(e1, mapSource.get(e2));
      mapTarget.set(e2, mapSource.get(e1));
    }
  }

  /**
   * Expects reset to have run and the split graph to hold coordinates, since every step reads
   * split node centres.
   */
  public void run() {
    Node node;
    Node u;

    NodeMap pointMap = inputGraph.createNodeMap();
    YList pointList;

    for (NodeCursor nc = inputGraph.nodes(); nc.ok(); nc.next()) {
      node = nc.node();
      pointList = new YList();

      // A large node contributes the centre of every split node around its face; a small node
      // contributes its single image's centre.
      if (node.outDegree() > 4) {
        Face f = (Face)nodeImage.get(node);

        for (EdgeCursor ec = f.edges(); ec.ok(); ec.next()) {
          Edge edge = ec.edge();
          Node target = edge.source();
          YPoint pt = splitGraph.getCenter(target);
          pointList.add(pt);
        }
      } else {
        u = (Node)nodeImage.get(node);
        YPoint pt = splitGraph.getCenter(u);
        pointList.add(pt);
      }
      pointMap.set(node, pointList);
    }

    for (NodeCursor nc = inputGraph.nodes(); nc.ok(); nc.next()) {
      node = nc.node();
      // Bounding box of the collected points, with coordinates truncated to int.
      int minX = Integer.MAX_VALUE;
      int maxX = Integer.MIN_VALUE;
      int minY = Integer.MAX_VALUE;
      int maxY = Integer.MIN_VALUE;
      YList list = (YList)pointMap.get(node);

      for (YCursor yc = list.cursor(); yc.ok(); yc.next()) {
        YPoint pt = (YPoint)yc.current();
        if (pt.getX() < minX) {
          minX = (int)pt.getX();
        }
        if (pt.getY() < minY) {
          minY = (int)pt.getY();
        }
        if (pt.getX() > maxX) {
          maxX = (int)pt.getX();
        }
        if (pt.getY() > maxY) {
          maxY = (int)pt.getY();
        }
      }

      // In centre mode every node gets a half-size square; a small node is centred on its single
      // point, because minX and minY equal that point.
      if (mode == MODE_NODE_CENTER) {
        inputGraph.setSize(node, nodeSize * 0.5, nodeSize * 0.5);
        NodeList aboveEdge = new NodeList();
        NodeList belowEdge = new NodeList();
        NodeList leftEdge = new NodeList();
        NodeList rightEdge = new NodeList();
        int x, y;

        if (node.outDegree() > 4) {
          Face f = (Face)nodeImage.get(node);

          for (EdgeCursor ec = f.edges(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            Node target = edge.source();
            YPoint pt = splitGraph.getCenter(target);
            // Points strictly inside the x range that lie on the top or bottom line give x
            // candidates, and points inside the y range on the left or right line give y
            // candidates; corners count for neither.
            if (pt.getX() > minX && pt.getX() < maxX) {
              if (pt.getY() == minY) {
                aboveEdge.add(new Integer((int)pt.getX()));
              }
              if (pt.getY() == maxY) {
                belowEdge.add(new Integer((int)pt.getX()));
              }
            }
            if (pt.getY() > minY && pt.getY() < maxY) {
              if (pt.getX() == minX) {
                leftEdge.add(new Integer((int)pt.getY()));
              }
              if (pt.getX() == maxX) {
                rightEdge.add(new Integer((int)pt.getY()));
              }
            }
          }
          x = computeCoordinate(aboveEdge, belowEdge, minX, maxX);
          y = computeCoordinate(leftEdge, rightEdge, minY, maxY);
          inputGraph.setCenter(node, x, y);
          continue;
        }
        inputGraph.setCenter(node, minX, minY);
      }

      // Box mode grows the bounding box by half the node size and shifts it by a quarter, giving
      // equal margins; points spanning x 10 to 50 with nodeSize 20 give a width of 50 starting at
      // x 5.
      if (mode == MODE_NODE_BOX) {
        inputGraph.setSize(node, maxX - minX + nodeSize * 0.5,
                              maxY - minY + nodeSize * 0.5);
        inputGraph.setLocation(node, minX - nodeSize * 0.25,
                                  minY - nodeSize * 0.25);
      }
    }

    // Edge recovery runs on the split graph's planar information before its edge paths are copied
    // back.
    splitPlanarInfo.doEdgeRecovery();

    if (mode == MODE_NODE_CENTER) {
      EdgeCursor ec;
      for (ec = inputGraph.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        List l2 = splitGraph.getPoints((Edge)edgeImage.get(edge)).toList();

        // At a large end, the path is extended with that end's split node centre and the port is
        // set to the node centre, so the edge reaches the shrunken node through its split point.
        if (edge.source().outDegree() > 4) {
          l2.add(0, splitGraph.getCenter((Node)edgeSourceNode.get(edge)));
        }

        if (edge.target().outDegree() > 4) {
          l2.add(splitGraph.getCenter((Node)edgeTargetNode.get(edge)));
        }

        inputGraph.setPoints(edge, new YPointPath(l2));
        inputGraph.setSourcePointRel(edge, new YPoint(0, 0));
        inputGraph.setTargetPointRel(edge, new YPoint(0, 0));
      }
    }
    // In box mode both ports sit exactly on the split node centres, and the bends come from the
    // image edge.
    if (mode == MODE_NODE_BOX) {
      for (EdgeCursor ec = inputGraph.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        inputGraph.setSourcePointAbs(edge, splitGraph.getCenter((Node)edgeSourceNode.get(edge)));
        inputGraph.setTargetPointAbs(edge, splitGraph.getCenter((Node)edgeTargetNode.get(edge)));
        inputGraph.setPoints(edge, splitGraph.getPoints((Edge)edgeImage.get(edge)));
      }
    }
    inputGraph.disposeNodeMap(pointMap);
  }

  private int computeCoordinate(YList above, YList below,
                                int minimum, int maximum) {
    int x;
    YList l3 = new YList();

    // With no candidates the midpoint of the range is used; otherwise the median of whichever
    // sides have candidates, so above {4,10} and below {6} give 6.
    if (above.size() == 0 && below.size() == 0) {
      x = (maximum + minimum) / 2;
    }
    else if (above.size() > 0 && below.size() == 0) {
      x = medianOf(above);
    }
    else if (above.size() == 0 && below.size() > 0) {
      x = medianOf(below);
    }
    else {
      for (YCursor yc = above.cursor(); yc.ok(); yc.next()) {
        l3.add((Integer)yc.current());
      }
      for (YCursor yc = below.cursor(); yc.ok(); yc.next()) {
        l3.add((Integer)yc.current());
      }
      x = medianOf(l3);
    }
    return x;
  }

  /**
   * Sorts the list in place and steps size/2 positions from the front, so an even-sized list
   * yields its upper median: [3,7,9,12] gives 9. The list must not be empty.
   */
  private int medianOf(YList list) {
    int median;
    Comparator comp = new Comparator() {
      public int compare(Object o1, Object o2) {
        Integer i1 = (Integer)o1;
        Integer i2 = (Integer)o2;
        return Comparators.compare(i1.intValue(), i2.intValue());
      }
    };
    list.sort(comp);
    YCursor c = list.cursor();
    for (int i = 0; i < (list.size() / 2); i++) {
      c.next();
    }
    median = ((Integer)c.current()).intValue();
    return median;
  }
}
