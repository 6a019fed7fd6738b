package y.layout.organic.substructure;

import y.base.DataProvider;
import y.base.Node;
import y.base.NodeCursor;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;

/**
 * Lays out a star: a node joined to all others goes to the center, the others on a circle around
 * it in node order. Where the main graph gives group indices under PROVIDER_KEY, consecutive
 * groups are kept one base length apart on the circle.
 */
class RouterContext extends SubgraphLayouter {

  static final Object PROVIDER_KEY = "RouterContext.GROUP_INDEX_DPKEY";

  private double baseLength = 20;
  private double nodeLength = 30;
  private DataProvider groupIndices;

  public void setBaseLength(double baseLength) {
    this.baseLength = baseLength;
  }

  public void setNodeLength(double nodeLength) {
    this.nodeLength = nodeLength;
  }

  protected void prepareCopy(Substructure2 root, LayoutGraph mainGraph) {
    // This is read from the main graph, since the copy does not carry it. It is null when not
    // registered, and then groups get no extra gap.
    groupIndices = mainGraph.getDataProvider(PROVIDER_KEY);
  }

  protected void doSubcomponentLayoutOnCopy(LayoutGraph copy) {
    Node hub = null;
    for (NodeCursor nc = copy.nodes(); nc.ok(); nc.next()) {
      // Only with more than two nodes: in a pair each node is joined to the other. If several
      // nodes qualify, as in a triangle, the last one in node order is the center.
      if (copy.nodeCount() > 2 && nc.node().degree() == copy.nodeCount() - 1) {
        hub = nc.node();
      }
    }
    // arc lengths: one node length a node, one base length more where the group changes
    int n = hub == null ? copy.nodeCount() : copy.nodeCount() - 1;
    double[] arcs = new double[n];
    double circumference = 0;
    int i = 0;
    Node previous = null;
    for (NodeCursor nc = copy.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      if (v == hub) {
        continue;
      }
      arcs[i] = nodeLength;
      // The gap goes before a node whose group differs from the previous node's. Between the last
      // node and the first no gap is added. Example: node length 30, base length 20, groups A A B
      // give arcs 30, 30, 50 and a circumference of 110.
      if (previous != null && groupIndices != null
          && groupIndices.getInt(getOriginal(previous)) != groupIndices.getInt(getOriginal(v))) {
        arcs[i] += baseLength;
      }
      circumference += arcs[i++];
      previous = v;
    }
    // The radius is at least one base length. 110 / 2π ≈ 17.5 becomes 20. Angles use arc shares,
    // so spacing scales with the radius.
    double radius = Math.max(baseLength, circumference / (2 * Math.PI));
    double angle = 0;
    i = 0;
    for (NodeCursor nc = copy.nodes(); nc.ok(); nc.next()) {
      Node v = nc.node();
      if (v == hub) {
        copy.setCenter(v, 0, 0);
        continue;
      }
      // The angle grows before placing, so the last node sits at a full turn. Arcs 30, 30, 50 of
      // 110 give about 98°, 196° and 360°.
      angle += arcs[i++] / circumference * 2 * Math.PI;
      copy.setCenter(v, radius * Math.cos(angle), radius * Math.sin(angle));
    }
    LayoutTool.resetPaths(copy);
  }
}
