/*
 * Lays out the graph on concentric circles in two passes. The hierarchic layouter, with a
 * breadth-first layerer and a RadialSequencer, assigns layers and an order, and the sequencer
 * keeps the ordered items of each layer. place then links each item to a parent in the layer
 * inside and sizes each circle. It works out the angle each subtree needs from the outside in, and
 * hands out sectors from the inside out. Last it sets node centers and the bend points of long
 * edges from those angles and radii.
 */
package y.layout.radial;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import layout.hierarchic.incremental.HierarchicLayouter;
import layout.hierarchic.incremental.Layerer;
import layout.hierarchic.incremental.Layers;
import layout.hierarchic.incremental.LayoutDataProvider;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;
import y.layout.CanonicMultiStageLayouter;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.util.Maps;

/**
 * Places the nodes on circles about a center: the nodes marked in CENTER_NODES_DPKEY (else one of
 * highest degree) in the middle, every other node on the circle of its breadth-first distance. A
 * node hangs at a neighbour on the circle inside and gets a part of that neighbour's sector in
 * proportion to what its own subtree needs. Layers and their order come from the hierarchic
 * layouter with a {@link RadialSequencer}.
 */
public class RadialLayouter extends CanonicMultiStageLayouter {

  /**
   * Boolean data provider key: nodes for which it yields true start the breadth-first search at
   * distance 1, so they land in layer 0.
   */
  public static final Object CENTER_NODES_DPKEY = "y.layout.radial.RadialLayouter.CENTER_NODES_DPKEY";

  /**
   * Gap added between neighbouring circles beyond half the largest node extent of each.
   */
  private double minimalLayerDistance = 40;
  /**
   * Added to each node's diagonal to give its weight, which is the arc length it claims on its
   * circle.
   */
  private double minimalNodeToNodeDistance = 20;

  public void setMinimalLayerDistance(double minimalLayerDistance) {
    this.minimalLayerDistance = minimalLayerDistance;
  }

  protected boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  protected void doLayoutCore(LayoutGraph graph) {
    if (graph.nodeCount() == 0) {
      return;
    }
    HierarchicLayouter layerer = new HierarchicLayouter();
    layerer.setLayerer(new DistanceLayerer());
    RadialSequencer sequencer = new RadialSequencer(layerer.getSequencer());
    layerer.setSequencer(sequencer);
    // The sequencer collects the layer items while doLayout runs, so they can only be read after
    // it.
    layerer.doLayout(graph);
    RadialLayer[] cells = sequencer.getLayerItems();
    sequencer.clearLayerItems();
    place(graph, cells);
  }

  private void place(LayoutGraph graph, RadialLayer[] cells) {
    NodeMap itemOf = Maps.createHashedNodeMap();
    Map edgeItems = new HashMap();
    for (int i = 0; i < cells.length; i++) {
      for (Iterator it = cells[i].getItems().iterator(); it.hasNext(); ) {
        RadialItem item = (RadialItem) it.next();
        if (item instanceof NodeItem) {
          Node v = ((NodeItem) item).getNode();
          itemOf.set(v, item);
          // Worked example: a 30 by 40 node has diagonal 50, so its weight is 50 + 20 = 70.
          item.weight = Math.sqrt(graph.getWidth(v) * graph.getWidth(v) + graph.getHeight(v) * graph.getHeight(v))
              + minimalNodeToNodeDistance;
        } else if (item instanceof EdgeItem) {
          // Each long edge gets one array of cells.length slots, indexed by layer; slots stay null
          // for layers the edge does not pass.
          RadialItem[] chain = (RadialItem[]) edgeItems.get(((EdgeItem) item).getEdge());
          if (chain == null) {
            edgeItems.put(((EdgeItem) item).getEdge(), chain = new RadialItem[cells.length]);
          }
          chain[i] = item;
        }
      }
    }
    // parents in the layer inside; successors of the items the edges pass
    for (int i = 1; i < cells.length; i++) {
      for (Iterator it = cells[i].getItems().iterator(); it.hasNext(); ) {
        RadialItem item = (RadialItem) it.next();
        RadialItem parent = null;
        if (item instanceof EdgeItem) {
          Edge e = ((EdgeItem) item).getEdge();
          // The parent of an edge item is the same edge's item one layer in; failing that, its
          // source or target node if that node lies in layer i - 1.
          parent = inLayer(((RadialItem[]) edgeItems.get(e))[i - 1], i - 1);
          parent = parent != null ? parent : inLayer((RadialItem) itemOf.get(e.source()), i - 1);
          parent = parent != null ? parent : inLayer((RadialItem) itemOf.get(e.target()), i - 1);
          addTo(parent, true, item);
        } else {
          for (EdgeCursor ec = ((NodeItem) item).getNode().edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            RadialItem[] chain = (RadialItem[]) edgeItems.get(e);
            // Only an edge item one layer in records this node as a successor; a neighbour node
            // found by the fallback below is a parent candidate but gets no successor entry.
            RadialItem inside = inLayer(chain == null ? null : chain[i - 1], i - 1);
            addTo(inside, true, item);
            inside = inside != null ? inside : inLayer((RadialItem) itemOf.get(e.opposite(((NodeItem) item).getNode())), i - 1);
            // Among all inner neighbours, the one with the lowest position in layer i - 1 becomes
            // the parent.
            if (inside != null && (parent == null || inside.position < parent.position)) {
              parent = inside;
            }
          }
        }
        // Items with nothing inside them hang at the first item of layer 0, which acts as the
        // center of the whole tree.
        item.parent = parent != null ? parent : (RadialItem) cells[0].getItems().get(0);
        addTo(item.parent, false, item);
      }
    }
    // radii: one layer distance between the largest nodes of neighbouring circles, and room for
    // all items of a circle on it
    double previousExtent = 0;
    for (int i = 0; i < cells.length; i++) {
      double extent = 0;
      double arc = 0;
      for (Iterator it = cells[i].getItems().iterator(); it.hasNext(); ) {
        RadialItem item = (RadialItem) it.next();
        // The largest node diagonal on this circle; weights without a node, such as 0, contribute
        // nothing here.
        extent = Math.max(extent, item.weight - minimalNodeToNodeDistance);
        arc += item.weight;
      }
      if (i > 0) {
        // Worked example: previous radius 0, extents 50 and 50, layer distance 40 give 90. If the
        // weights on the circle sum to 1000, the circle needs a circumference of 1000, so the
        // radius becomes 1000 / 2π ≈ 159.15 instead. Layer 0 is never given a radius, so its items
        // sit at the origin.
        double radius = cells[i - 1].getRadius() + (previousExtent + extent) / 2 + minimalLayerDistance;
        cells[i].setRadius(Math.max(radius, arc / (2 * Math.PI)));
      }
      previousExtent = extent;
    }
    // the angle each subtree needs, from outside in; then the sectors, from inside out
    Map need = new HashMap();
    for (int i = cells.length - 1; i >= 0; i--) {
      for (Iterator it = cells[i].getItems().iterator(); it.hasNext(); ) {
        RadialItem item = (RadialItem) it.next();
        // An arc length divided by the radius gives the angle in radians. Layers are visited from
        // the outside in, so every child's need is already in the map. A subtree needs at least as
        // much angle as its children together.
        double own = cells[i].getRadius() > 0 ? item.weight / cells[i].getRadius() : 0;
        need.put(item, new Double(Math.max(own, sum(item.children, need))));
      }
    }
    Map sectorStart = new HashMap();
    Map sectorSize = new HashMap();
    // The center owns the full circle; every other item gets its sector from its parent, which
    // lies in an earlier layer and is handled first.
    RadialItem center = (RadialItem) cells[0].getItems().get(0);
    sectorStart.put(center, new Double(0));
    sectorSize.put(center, new Double(2 * Math.PI));
    for (int i = 0; i < cells.length; i++) {
      for (Iterator it = cells[i].getItems().iterator(); it.hasNext(); ) {
        RadialItem item = (RadialItem) it.next();
        double start = ((Double) sectorStart.get(item)).doubleValue();
        double size = ((Double) sectorSize.get(item)).doubleValue();
        // An item sits in the middle of its sector.
        item.setAngle(Angles.normalize(start + size / 2));
        double total = sum(item.children, need);
        for (Iterator c = item.children == null ? null : item.children.iterator(); c != null && c.hasNext(); ) {
          RadialItem child = (RadialItem) c.next();
          // Worked example: a sector of π with child needs 1 and 3 gives π/4 and 3π/4, in child
          // order. When every need is 0, the sector is split evenly.
          double share = total > 0 ? size * ((Double) need.get(child)).doubleValue() / total : size / item.children.size();
          sectorStart.put(child, new Double(start));
          sectorSize.put(child, new Double(share));
          start += share;
        }
      }
    }
    // Old bends are cleared first; edges that pass no layer keep no bends.
    LayoutTool.resetPaths(graph);
    for (int i = 0; i < cells.length; i++) {
      double r = cells[i].getRadius();
      for (Iterator it = cells[i].getItems().iterator(); it.hasNext(); ) {
        RadialItem item = (RadialItem) it.next();
        if (item instanceof NodeItem) {
          // Polar to Cartesian around the origin, using the circle's radius and the item's angle.
          graph.setCenter(((NodeItem) item).getNode(), r * Math.cos(item.getAngle()), r * Math.sin(item.getAngle()));
        }
      }
    }
    // a long edge bends where it passes each circle, from its source on
    for (Iterator it = edgeItems.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry entry = (Map.Entry) it.next();
      Edge e = (Edge) entry.getKey();
      RadialItem[] chain = (RadialItem[]) entry.getValue();
      YList points = new YList();
      for (int i = 0; i < chain.length; i++) {
        if (chain[i] != null) {
          // The edge item's own position has to be computed from the layers before getPosition is
          // read.
          chain[i].computePosition(cells);
          double a = ((EdgeItem) chain[i]).getPosition();
          points.add(new y.geom.YPoint(cells[i].getRadius() * Math.cos(a), cells[i].getRadius() * Math.sin(a)));
        }
      }
      RadialItem sourceItem = (RadialItem) itemOf.get(e.source());
      RadialItem targetItem = (RadialItem) itemOf.get(e.target());
      // Points are gathered from the inner layer outward, so they are reversed when the source
      // lies outside the target; the path then runs from the source.
      if (sourceItem != null && targetItem != null && sourceItem.layerIndex > targetItem.layerIndex) {
        java.util.Collections.reverse(points);
      }
      graph.setPoints(e, points);
    }
  }

  private static RadialItem inLayer(RadialItem item, int layer) {
    return item != null && item.layerIndex == layer ? item : null;
  }

  private static void addTo(RadialItem owner, boolean successors, RadialItem item) {
    if (owner == null) {
      return;
    }
    if (successors) {
      owner.successors = owner.successors == null ? new YList() : owner.successors;
      owner.successors.add(item);
    } else {
      owner.children = owner.children == null ? new YList() : owner.children;
      owner.children.add(item);
    }
  }

  private static double sum(YList items, Map need) {
    double sum = 0;
    // A null list, meaning no children, sums to 0.
    for (Iterator it = items == null ? null : items.iterator(); it != null && it.hasNext(); ) {
      sum += ((Double) need.get(it.next())).doubleValue();
    }
    return sum;
  }

  /**
   * Layer i holds the nodes at breadth-first distance i from the centers; each part of the graph
   * no center reaches starts again in layer 0 from one of its nodes of highest degree.
   */
  private static class DistanceLayerer implements Layerer {
    /**
     * A distance of 0 marks an unvisited node, which is why distances start at 1 and the layer
     * index is distance - 1.
     */
    public void assignLayers(LayoutGraph graph, Layers layers, LayoutDataProvider ldp) {
      DataProvider centers = graph.getDataProvider(CENTER_NODES_DPKEY);
      NodeMap distance = Maps.createHashedNodeMap();
      NodeList queue = new NodeList();
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        if (centers != null && centers.getBool(nc.node())) {
          distance.setInt(nc.node(), 1);
          queue.add(nc.node());
        }
      }
      int max = 0;
      while (true) {
        while (!queue.isEmpty()) {
          Node v = queue.popNode();
          // max ends as the largest distance, which is also the number of layers needed.
          max = Math.max(max, distance.getInt(v));
          for (NodeCursor nc = v.neighbors(); nc.ok(); nc.next()) {
            if (distance.getInt(nc.node()) == 0) {
              distance.setInt(nc.node(), distance.getInt(v) + 1);
              queue.add(nc.node());
            }
          }
        }
        Node start = null;
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
          // Picks the unvisited node of highest degree; on a tie the first in node order wins.
          if (distance.getInt(nc.node()) == 0 && (start == null || nc.node().degree() > start.degree())) {
            start = nc.node();
          }
        }
        if (start == null) {
          break;
        }
        distance.setInt(start, 1);
        queue.add(start);
      }
      for (int i = 0; i < max; i++) {
        layers.insert((byte) 0, i);
      }
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        layers.getLayer(distance.getInt(nc.node()) - 1).add(nc.node());
      }
    }
  }

  /**
   * Angles in radians, folded into [0, 2&pi;).
   */
  static class Angles {

    static double normalize(double angle) {
      // The remainder keeps the sign of the angle, so -π/2 gives -π/2, which is then shifted to
      // 3π/2.
      double result = angle % (2 * Math.PI);
      return result < 0 ? result + 2 * Math.PI : result;
    }

    /** +1 where b is reached from a faster counter-clockwise, else -1. */
    static int direction(double a, double b) {
      // Worked example: a = 0.1, b = 6.2 gives normalize(6.1) = 6.1 > π, so the result is -1
      // (clockwise).
      return normalize(b - a) <= Math.PI ? 1 : -1;
    }

    /** The signed angle to add to a to reach b turning in the given direction. */
    static double distance(double a, double b, int direction) {
      // Worked example: a = 0.1, b = 6.2 turning clockwise gives -normalize(-6.1) = -(2π - 6.1) ≈
      // -0.18.
      return direction > 0 ? normalize(b - a) : -normalize(a - b);
    }
  }
}
