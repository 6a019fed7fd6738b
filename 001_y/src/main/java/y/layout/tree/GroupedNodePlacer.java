package y.layout.tree;

import y.base.DataMap;
import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.YList;
import y.geom.YDimension;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;

/**
 * Delegates connector choice and subtree placement to the group placer. Its processor puts one
 * grouper node under the root for each run of consecutive children sharing a source group id, and
 * the fallback placer arranges each run.
 */
public class GroupedNodePlacer implements NodePlacer {
  
  private final NodePlacer primaryPlacer;
  private final NodePlacer fallbackPlacer;

  /**
   * Creates a new instance of GroupedNodePlacer.
   * @param groupPlacer the NodePlacer used to arrange the groups at the root. Must not be <code>null</code>
   * @param fallbackPlacer the placer to use for the inserted grouper nodes.
   */
  public GroupedNodePlacer(final NodePlacer groupPlacer, final NodePlacer fallbackPlacer) {
    // Only the group placer is checked; the fallback placer is stored as given and becomes the
    // placer of every grouper node.
    if (groupPlacer == null) {
      throw new IllegalArgumentException("Group placer must not be null!");
    }
    this.primaryPlacer = groupPlacer;
    this.fallbackPlacer = fallbackPlacer;
  }
  
  public void determineChildConnectors(final Node node, final DataMap orientations) {
    this.primaryPlacer.determineChildConnectors(node, orientations);
  }

  public GenericTreeLayouter.SubtreeShape placeSubtree(final DataProvider shapes, final DataProvider orientations,
                                                       final LayoutGraph graph, final Node root, final byte orientation) {
    return this.primaryPlacer.placeSubtree(shapes, orientations, graph, root, orientation);
  }

  public Processor createProcessor(GenericTreeLayouter layouter, LayoutGraph graph, Node root) {
    return new GroupedProcessor(layouter, graph, root, this);
  }
  
  private NodePlacer getFallbackPlacer() {
    return fallbackPlacer;
  }

  private static class GroupedProcessor implements Processor {
    private final GenericTreeLayouter layouter;
    private final LayoutGraph graph;
    private final Node node;
    
    private final GroupedNodePlacer groupPlacer;

    public GroupedProcessor(GenericTreeLayouter layouter, LayoutGraph graph, Node node, GroupedNodePlacer groupPlacer) {
      this.layouter = layouter;
      this.graph = graph;
      this.node = node;
      this.groupPlacer = groupPlacer;
    }

    public void preProcess(DataMap orientations, DataMap childConnectors, DataMap parentConnectors) {
      if (node.outDegree() > 0) {
        final DataProvider groupIds = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY);

        final EdgeList children = DefaultPortAssignment.groupedOutEdges(node, groupIds);
        // groupId starts as null and a null id always opens a new grouper, so the first child
        // always gets one and ungrouped children each get their own. Equal ids share a grouper
        // only when they are adjacent in the child order.
        Object groupId = null;
        Node grouper = null;
        for (EdgeCursor ec = children.edges(); ec.ok(); ec.next()) {
          Edge child = ec.edge();
          Object cgid = DefaultPortAssignment.getGroupId(child, groupIds);
          // if current edge does not belong to the previous group
          if (cgid == null || !cgid.equals(groupId)) {
            groupId = cgid;

            // insert grouper
            grouper = graph.createNode();
            // The trunk edge from node to grouper takes the source port and constraint of the
            // first child in the run only.
            Edge e = graph.createEdge(node, grouper);

            // copy source port/constraint information
            graph.setSourcePointRel(e, graph.getSourcePointRel(child));
            layouter.getSourcePortConstraintDataAcceptor().set(e, PortConstraint.getSPC(graph, child));

            // set dummy size for node
            graph.setSize(grouper, new YDimension(1, 1));

            // set fallback layout styles
            orientations.set(grouper, groupPlacer.getFallbackPlacer());

            // set fallback port assignments
            childConnectors.set(grouper, new DefaultPortAssignment((byte) 0));
          }

          // rewire edge
          graph.changeEdge(child, grouper, grouper.lastOutEdge(), 0, child.target(),
                           child.nextInEdge(), 1);
          // reset path
          graph.setSourcePointAbs(child, YPoint.ORIGIN);
        }
      }
    }

    public void postProcess() {
      // unroll grouper nodes
      final Node parent = node;

      // Successors are copied first because the loop re-attaches edges to node and removes
      // groupers. Every successor is expected to be a grouper made in preProcess.
      for (NodeCursor grouper = new NodeList(node.successors()).nodes(); grouper.ok(); grouper.next()) {
        final Node gn = grouper.node();
        final YPoint port = graph.getSourcePointRel(gn.firstInEdge());
        // Each child edge will start with this trunk path, ending at the grouper center.
        final YList path = graph.getPointList(gn.firstInEdge());
        // insert bend at center of grouper node
        path.add(graph.getCenter(gn));

        // rewire edges from grouper
        for (Edge e = gn.firstOutEdge(); e != null; ) {
          Edge f = e;
          // advance before we unhook!
          e = e.nextOutEdge();
          // connect directly with parent again
          graph.changeEdge(f, parent, parent.lastOutEdge(), 0, f.target(), f.nextInEdge(),
                           1);

          // copy original port, bend information
          graph.setSourcePointRel(f, port);
          // Each edge gets its own copy of the shared trunk prefix. For example, trunk [a, c] plus
          // child bends [b] gives [a, c, b].
          YList l = new YList(path);
          l.addAll(graph.getPointList(f).cursor());
          graph.setPoints(f, l);
        }
        // This runs only after all out edges have moved to parent, so removing the grouper drops
        // just its trunk edge.
        graph.removeNode(gn);
      }
    }
  }
}
