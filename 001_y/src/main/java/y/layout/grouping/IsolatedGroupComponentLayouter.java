/*
 * Splits the graph into components, counting both edges and group membership as links between
 * nodes. Each component is laid out alone while the rest of the graph is hidden, and the
 * components are placed in a row. Each pass shifts the finished component so its box starts at the
 * running x and at y zero. The running x then grows by the component's width plus the spacing.
 */
package y.layout.grouping;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.util.GraphHider;

/**
 * Lays out each component on its own, a group with its content and every node joined to them by
 * edges making one component, and puts the components side by side from left to right.
 */
public class IsolatedGroupComponentLayouter extends AbstractLayoutStage {
  private double componentSpacing = 40;

  public boolean canLayout(LayoutGraph graph) {
    return canLayoutCore(graph);
  }

  public void doLayout(LayoutGraph graph) {
    List components = components(graph);
    // With zero or one component, the core runs once on the whole graph and nothing is shifted.
    if (components.size() < 2) {
      doLayoutCore(graph);
      return;
    }
    double x = 0;
    for (int i = 0; i < components.size(); i++) {
      NodeList component = (NodeList) components.get(i);
      GraphHider hider = new GraphHider(graph);
      NodeList others = new NodeList();
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        if (!component.contains(nc.node())) {
          others.add(nc.node());
        }
      }
      hider.hide(others);
      doLayoutCore(graph);
      // Only this component's nodes are visible here, so the box and the move cover just this
      // component. For example, a box at (50, 20) with width 100, laid out while x is 0, moves by
      // (-50, -20), and the next component starts at 0 + 100 + 40 = 140.
      Rectangle2D box = LayoutTool.getBoundingBox(graph, graph.nodes());
      LayoutTool.moveSubgraph(graph, graph.nodes(), x - box.getX(), -box.getY());
      x += box.getWidth() + componentSpacing;
      hider.unhideAll();
    }
  }

  /** The components of the graph, a node and its group counting as joined. */
  private static List components(LayoutGraph graph) {
    Grouping grouping = new Grouping(graph);
    Map component = new HashMap();
    List components = new ArrayList();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (component.containsKey(nc.node())) {
        continue;
      }
      NodeList list = new NodeList();
      NodeList stack = new NodeList();
      stack.add(nc.node());
      component.put(nc.node(), list);
      while (!stack.isEmpty()) {
        Node v = stack.popNode();
        list.add(v);
        List next = new ArrayList();
        for (EdgeCursor ec = v.edges(); ec.ok(); ec.next()) {
          next.add(ec.edge().opposite(v));
        }
        // Parent and child links count like edges, so a group and all of its content end up in one
        // component.
        if (grouping.getParent(v) != null) {
          next.add(grouping.getParent(v));
        }
        next.addAll(grouping.getChildren(v));
        for (int i = 0; i < next.size(); i++) {
          // A node is marked when it is pushed rather than when it is popped, so it never enters
          // the stack twice.
          if (!component.containsKey(next.get(i))) {
            component.put(next.get(i), list);
            stack.add(next.get(i));
          }
        }
      }
      components.add(list);
    }
    grouping.dispose();
    return components;
  }
}
