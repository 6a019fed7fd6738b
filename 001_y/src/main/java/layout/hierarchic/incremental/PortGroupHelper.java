package layout.hierarchic.incremental;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.PortCandidateSet;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.layout.hierarchic.IncrementalHierarchicLayouter;
import y.util.DataProviderAdapter;
import y.util.Maps;

/**
 * Handles the port constraints of edges that belong to the same port group.
 * <p>
 * Edges at the same node that share a port group id form an edge group, identified by a
 * {@link PortGroupKey}. For each edge group at a normal node a representative edge is chosen,
 * and all edges of the group get a temporary port constraint derived from the representative.
 * Edges of a group at a group node get a common port constraint derived from the layers
 * of their opposite ends.
 *
 * @see EdgePortConstraintAssigner
 * @see ItemFactory#setTemporaryPortConstraint(y.base.Edge, boolean,
 *      y.layout.PortConstraint)
 */
class PortGroupHelper {
  // for saving data providers defined for source/target groups
  private final DataProvider savedSourceGroupProvider;
  /**
   * Null when no source port group id provider was registered at construction;
   * restoreDataProviders then removes the provider instead of re-adding one.
   */
  private final DataProvider savedTargetGroupProvider;

  /**
   * Maps each normal node to the list of EdgeGroup objects collected at it by registerEdgeGroups;
   * nodes without an entry yield null.
   */
  private final NodeMap edgeGroupsByNode;

  private final LayoutGraph graph;

  // keys of the data providers that map each edge of a group to the group's representative edge
  static final Object sourceMasterEdgeKey = "PortGroupHelper.SOURCE_PORT_GROUP_MASTER_EDGE_DPKEY"; //$NON-NLS-1$

  static final Object targetMasterEdgeKey = "PortGroupHelper.TARGET_PORT_GROUP_MASTER_EDGE_DPKEY"; //$NON-NLS-1$

  /**
   * Captures the port group id providers present now, so they must be registered before this
   * helper is created to be restored later.
   */
  public PortGroupHelper(final LayoutGraph graph) {
    this.graph = graph;
    this.savedSourceGroupProvider = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY);
    this.savedTargetGroupProvider = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY);
    this.edgeGroupsByNode = Maps.createHashedNodeMap();
  }


  /**
   * Restores the port group id data providers that were registered when this helper was created.
   *
   * @see #installGroupIdProviders()
   */
  public void restoreDataProviders() {
    final boolean guard = HierarchicLayouter.guardFlag;
    // restore the source port group data provider
    DataProvider dp = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY);
    // Only acts if a different provider was installed since construction; an unchanged or absent
    // provider is left alone.
    if (dp != null && dp != savedSourceGroupProvider) {
      // No provider existed before, so the installed one is removed rather than replaced.
      if (savedSourceGroupProvider == null) {
        graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY);
				if (guard) {
					graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY, savedSourceGroupProvider);
				}
      } else {
        graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY, savedSourceGroupProvider);
      }
    }

    dp = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY);
    if (dp != null && dp != savedTargetGroupProvider) {
      if (savedTargetGroupProvider == null) {
        graph.removeDataProvider(PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY);
				if (!guard) {
					return;
				}
        graph.addDataProvider(PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY, savedTargetGroupProvider);
      } else {
        graph.addDataProvider(PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY, savedTargetGroupProvider);
      }
    }
  }

  /**
   * Installs port group id data providers that are based on the source/target group ids.
   * If port group id data providers were registered before, their values take precedence
   * and the group ids are only used where they yield {@code null}.
   *
   * @see #restoreDataProviders()
   * @see y.layout.PortConstraintKeys
   */
  public void installGroupIdProviders() {
    // With the flag set, the wrapping adapter is used even when no provider was saved.
    final boolean guard = HierarchicLayouter.guardFlag;
    //we only install PortGroupIds if group ids are registered
    final DataProvider sourceEdgeGroupIdDP = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY);
    if (sourceEdgeGroupIdDP != null) {
      // Without an earlier provider, the group id provider serves directly as port group id
      // provider.
      final DataProvider dp = savedSourceGroupProvider == null && !guard ?
              sourceEdgeGroupIdDP :
              //wrap our provider over the present one
              new DataProviderAdapter() {
                @Override
                public Object get(final Object arg0) {
                  // The earlier provider wins; the group id is consulted only where it returns
                  // null.
                  final Object obj = savedSourceGroupProvider.get(arg0);
                  return obj == null ? sourceEdgeGroupIdDP.get(arg0) : obj;
                }
              };
      // Replaces any provider under this key; restoreDataProviders puts back the one saved at
      // construction.
      graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY, dp);
    }

    final DataProvider targetEdgeGroupIdDP = graph.getDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY);
    if (targetEdgeGroupIdDP != null) {
      final DataProvider dp = savedTargetGroupProvider == null && !guard ?
              targetEdgeGroupIdDP :
              //wrap our provider over the present one
              new DataProviderAdapter() {
                @Override
                public Object get(final Object arg0) {
                  final Object obj = savedTargetGroupProvider.get(arg0);
                  return obj == null ? targetEdgeGroupIdDP.get(arg0) : obj;
                }
              };
      graph.addDataProvider(PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY, dp);
    }
  }

  /**
   * Assigns the port constraint of each group's representative to all edges of the
   * groups registered by {@link #registerEdgeGroups(LayoutDataProvider)}, and removes
   * the representative edge data providers afterwards.
   *
   * @param ldp         the layout data provider for edge information
   * @param itemFactory the factory used to set the temporary port constraints
   */
  public void assignPortConstraints(final LayoutDataProvider ldp, final ItemFactory itemFactory) {
    final boolean guard = HierarchicLayouter.guardFlag;

    //this is only necessary if one of the two directions' group ids was installed
    final DataProvider spgDP  = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY);
    final DataProvider tpgDP = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY);
    // Without either port group provider no groups were registered, and the representative maps
    // are left in place.
    if (spgDP == null && tpgDP == null) {
      return;
    }

    final NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      final Node n = nc.node();
      // Null for group nodes and other nodes that registerEdgeGroups skipped.
      final List<?> edgeGroups = (List<?>) edgeGroupsByNode.get(n);

      if (guard) {
        return;
      }

      if (edgeGroups != null) {
        for (Iterator<?> it = edgeGroups.iterator(); it.hasNext();) {
          final EdgeGroup eg = (EdgeGroup) it.next();
          //only consider non-trivial groups
          if (eg.size() <= 1) {
            continue;
          }

          final Edge repr = eg.representativeEdge();
          // Derived once per group so that every member gets the same constraint object.
          final PortConstraint repr_pc = PortGroupHelper.createPortConstraint(repr, n, ldp, graph);
          for (final EdgeCursor ec = eg.edges(); ec.ok(); ec.next()) {
            final Edge e = ec.edge();
            final Node src = e.source();
            final boolean atSrc = src == n;

            //preset the assigned point to that of the representative for strong directions
            if (e != repr && repr_pc.isStrong()) {
              // The representative's relative port point at this node is copied, so strong
              // constraints place all group members at one point.
              final YPoint p = repr.source() == n ?
                      graph.getSourcePointRel(repr) :
                      graph.getTargetPointRel(repr);
              if (atSrc) {
                graph.setSourcePointRel(e, p);
                if (guard) {
                  graph.setTargetPointRel(e, p);
                }
              } else {
                graph.setTargetPointRel(e, p);
              }
            }

            // The constraint is set at the end touching n: the source end if n is the source,
            // otherwise the target end.
            itemFactory.setTemporaryPortConstraint(e, atSrc, repr_pc);
          }
        }
      }
      nc.next();
      if (guard) {
        break;
      }
    }

    //clear the data providers
    graph.removeDataProvider(sourceMasterEdgeKey);
    graph.removeDataProvider(targetMasterEdgeKey);
  }

  /**
   * Returns the port constraint of the edge at the given node if it fixes a side.
   * Otherwise a side is derived from the layers of the edge's end nodes, or from their
   * x-order if both are in the same layer.
   */
  static PortConstraint createPortConstraint(final Edge e, final Node n, final LayoutDataProvider ldp, final LayoutGraph graph) {
    // determine representative's side
    final EdgeData ed = ldp.getEdgeData(e);
    // Self-loops are taken as seen from the source end.
    PortConstraint pc = e.source() == n ? ed.getSPC() : ed.getTPC();
    // A side-fixing constraint is returned unchanged; a missing or any-side one is replaced by a
    // derived side.
    if (pc == null || pc.isAtAnySide()) {
      // Strength carries over only from an any-side constraint; a missing one yields a weak
      // constraint.
      final boolean strong = pc != null && pc.isAtAnySide() && pc.isStrong();

      final NodeData nd = ldp.getNodeData(n);
      final Node m = e.opposite(n);
      final NodeData md = ldp.getNodeData(m);
      // Example: n in layer 3, opposite end in layer 5 gives delta 2 and side 2; layer 1 gives
      // delta -2 and side 1.
      final int delta = md.getLayer() - nd.getLayer();
      if (delta > 0) {
        pc = PortConstraint.create((byte) 2, strong);
      } else if (delta < 0) {
        pc = PortConstraint.create((byte) 1, strong);
      } else {
        // Same layer: equal centers fall through to side 8.
        if (graph.getCenterX(n) < graph.getCenterX(m)) {
          pc = PortConstraint.create((byte) 4, strong);
        } else {
          pc = PortConstraint.create((byte) 8, strong);
        }
      }
    }
    return pc;
  }

  /**
   * Creates and returns the port group key of the edge at the given node,
   * or {@code null} for self-loops and edges without a port group at that node.
   */
  static PortGroupKey createPortGroupKey(final Node n, final Edge e, final LayoutDataProvider ldp) {
    // Both ends of a self-loop are the same node, so the source and target groups could not be
    // told apart.
    if (e.isSelfLoop()) {
      return null;
    }

    final Object pg;
    if (e.source() == n) {
      pg = ldp.getEdgeData(e).getSourcePortGroup();
    } else {
      pg = ldp.getEdgeData(e).getTargetPortGroup();
    }
    // The key pairs node and id, so equal ids at different nodes form different groups.
    return pg == null ? null : new PortGroupKey(n, pg);
  }

  /**
   * Marks edges between a group node and its descendants for direct group content routing
   * and assigns a common port constraint to the edges of each port group at a group node.
   * Marked edges whose group is shared by an unmarked edge of the same port group are
   * unmarked again.
   */
  public void applyGroupPortConstraints(final LayoutDataProvider ldp,
                                        final ItemFactory itemFactory,
                                        final GroupingSupport gs,
                                        final byte layoutAxis,
                                        final int gap,
                                        final EdgeMap sourceRewrites,
                                        final EdgeMap targetRewrites) {
    final boolean guard = HierarchicLayouter.guardFlag;
    if (!gs.isActive()) {
      return;
    }

    // Group nodes are shown only for this method and hidden again on every path that gets past the
    // inactive check.
    gs.unhideGroupNodes();

    final BpmnLaneHelper laneHelper = BpmnLaneHelper.forGraph(graph);

    // mark edges between a group node and its descendants for direct group content routing
    final EdgeCursor ecB = graph.edges();
    while (ecB.ok()) {
      final Edge e = ecB.edge();

      final EdgeData ed = ldp.getEdgeData(e);
      final boolean edgeRoutedToDirectGroupContent = ed.getEdgeLayoutDescriptor().isDirectGroupContentEdgeRoutingEnabled();

      // Lane edges of the lane helper are never marked for rewriting.
      final boolean isActualEdgeToProxy =
              laneHelper == null
              || !laneHelper.isLaneEdge(e);

      final Node targetNode = e.target();
      final Node sourceNode = e.source();

      if (edgeRoutedToDirectGroupContent && isActualEdgeToProxy) {
        // The source side is checked first; with the flag clear, an edge rewritten at its source
        // is not rewritten at its target.
        final boolean sourceRewritten = gs.isGroupNode(sourceNode) && gs.isDescendant(targetNode, sourceNode);
        if (sourceRewritten) {
          sourceRewrites.setBool(e, true);
        }
        if (!sourceRewritten || guard) {
          if (gs.isGroupNode(targetNode)) {
            if (gs.isDescendant(sourceNode, targetNode)) {
              targetRewrites.setBool(e, true);
            }
          }
        }
      }
      ecB.next();
      if (guard) {
        break;
      }
    }

    final DataProvider spgDP  = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY);
    final DataProvider tpgDP = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY);
    // Without port group providers only the rewrite marks are set; group nodes must still be
    // hidden again.
    if (spgDP == null && tpgDP == null) {
      gs.hideGroupNodes();
      return;
    }

    // get the already populated candidate set data provider
    final DataProvider additionalPortCandidateSets =
            graph.getDataProvider(PortCandidateSet.NODE_DP_KEY);

    final EdgePortConstraintAssigner portConstraintHelper = new EdgePortConstraintAssigner(layoutAxis, gap, ldp, additionalPortCandidateSets);

    // Shared over all group nodes, but keys include the node, so groups never mix across nodes.
    final HashMap<PortGroupKey, EdgeList> currentEdgeGroup = new HashMap<PortGroupKey, EdgeList>();

    final DataProvider edgeDirectedness = graph.getDataProvider(IncrementalHierarchicLayouter.EDGE_DIRECTEDNESS_DPKEY);

    // collect the edges adjacent to a group node and group them
    final NodeCursor nc = graph.nodes();
    // With the flag set, no group node gets a port group constraint.
    while (!guard && nc.ok()) {
      final Node n = nc.node();

      if (gs.isGroupNode(n)) {
        // collect edge groups
        final ArrayList<EdgeList> edgeGroups = new ArrayList<>();
        final EdgeCursor ec0 = n.edges();
        while (ec0.ok()) {
          final Edge e = ec0.edge();
          final PortGroupKey key = PortGroupHelper.createPortGroupKey(n, e, ldp);
          if (guard) {
            break;
          }
          if (key != null) {
            EdgeList el = currentEdgeGroup.get(key);
            if (el == null) {
              el = new EdgeList();
              currentEdgeGroup.put(key, el);
              edgeGroups.add(el);
            }
            el.add(e);
          }

          ec0.next();
          if (guard) {
            break;
          }
        }

        //this group node has adjacent group edges assigned
        final GroupNodeInfo groupGraphNode = gs.getGroupNodeInfo(n);
        groupLoop: for (final EdgeList edges : edgeGroups) {
          //only consider non-trivial groups
          if (edges.size() <= 1) {
            continue groupLoop;
          }

          // compute the port side for this edge group
          final byte portSide = PortGroupHelper.computePortSide(edges, n, ldp, gs, edgeDirectedness);

          // the average layer of the opposite ends decides the side if no side is given
          final int averageLocation = PortGroupHelper.computeAveragePosition(n, edges, ldp, gs);
          // The first edge stands for the whole group; its side also decides the others.
          final PortConstraint pc = createEdgePortConstraint(groupGraphNode,
                  edges.firstEdge(), ldp, portConstraintHelper, averageLocation, portSide);

          // groups of edges that are not rerouted to descendants, and the rerouted edges with a group
          final HashSet<Object> constrainedPortGroups = new HashSet<>();
          final EdgeList previouslyConstrainedEdges = new EdgeList();

          // first pass: assign the port constraint to all edges of the port group
          for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
            final Edge e = ec.edge();
            final boolean atSource = e.source() == n;
            // Every edge of the group gets the constraint, rewritten or not.
            itemFactory.setTemporaryPortConstraint(e, atSource, pc);
            final EdgeData ed = ldp.getEdgeData(e);
            final Object groupId = atSource ? ed.getSourceGroup() : ed.getTargetGroup();
            final boolean rewritten = atSource ? sourceRewrites.getBool(e) : targetRewrites.getBool(e);
            if (groupId != null) {
              // Rewritten edges are kept aside, and their group ids count only when some
              // non-rewritten edge shares them.
              if (rewritten) {
                previouslyConstrainedEdges.add(e);
                if (guard) {
                  constrainedPortGroups.add(groupId);
                }
              } else {
                constrainedPortGroups.add(groupId);
              }
            }
          }

          // No edge carries a group id, so no rewrite needs undoing.
          if (constrainedPortGroups.isEmpty()) {
            continue groupLoop;
          }

          // second pass: rerouted edges that share a group with a non-rerouted edge
          // are connected to the group node again
          for (EdgeCursor ec = previouslyConstrainedEdges.edges(); ec.ok(); ec.next()) {
            final Edge e = ec.edge();
            final boolean atSource = e.source() == n;
            // Undoing the rewrite keeps an edge at the group node when its edge group also
            // contains edges ending at the group node itself.
            if (constrainedPortGroups.contains(atSource
                    ? ldp.getEdgeData(e).getSourceGroup()
                    : ldp.getEdgeData(e).getTargetGroup())) {
              if (atSource) {
                sourceRewrites.setBool(e, false);
                if (guard) {
                  targetRewrites.setBool(e, false);
                }
              } else {
                targetRewrites.setBool(e, false);
              }
            }
          }
        }
      }

      nc.next();
    }

    gs.hideGroupNodes();
  }

  /**
   * Returns the side of the first north or south port constraint among the given edges.
   * Otherwise returns the side (1 for above, 2 for below) where more of the counted edges
   * connect, or 0 on a tie.
   */
  private static byte computePortSide(final EdgeList edges,
                                      final Node n,
                                      final LayoutDataProvider ldp,
                                      final GroupingSupport gs,
                                      final DataProvider edgeDirectedness) {
    final boolean guard = HierarchicLayouter.guardFlag;
    final GroupNodeInfo groupGraphNode = gs.getGroupNodeInfo(n);
    // Layer range covered by the group node; opposite ends outside it are counted by position
    // alone.
    final int minLayer = groupGraphNode.firstLayer.getIndex();
    final int maxLayer = groupGraphNode.lastLayer.getIndex();

    int above = 0;
    int below = 0;

    for (final EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();

      final EdgeData ed = ldp.getEdgeData(e);
      if (guard) {
        break;
      }
      final boolean atSource = e.source() == n;
      PortConstraint pc = atSource ? ed.getSPC() : ed.getTPC();
      if (pc != null) {
        if (pc.isAtNorth() || pc.isAtSouth()) {
          // The first north or south constraint decides immediately, ignoring all counts.
          return pc.getSide();
        }
      }

      // edges with a directedness of zero are not counted
      if (edgeDirectedness == null || (edgeDirectedness != null && edgeDirectedness.getDouble(e) != 0)) {
        final boolean reverted = ed.isReversed();
        final int[] location = PortGroupHelper.getIndexRange(atSource ? e.target() : e.source(), ldp, gs);
        // The opposite end ends before the group's first layer, so it lies above.
        if (location[1] < minLayer) {
          ++above;
          continue;
        }
        if (location[0] > maxLayer) {
          ++below;
          continue;
        }

        // for edges routed directly to group content, only the direction counts
        if (ed.getEdgeLayoutDescriptor().isDirectGroupContentEdgeRoutingEnabled()) {
          // An outgoing edge that is not reversed, or an incoming reversed one, points downward
          // from its origin, counted here as above.
          if ((atSource && !reverted) || (!atSource && reverted)) {
            ++above;
            continue;
          }
          ++below;
          continue;
        }

        // Opposite end overlaps the group's layers: outgoing edges count below, incoming ones
        // above.
        if ((atSource && !reverted) || (!atSource && reverted)) {
          ++below;
        }
        else {
          ++above;
        }
      }
    }

    if (above > below) {
      return 1;
    } else if (above < below) {
      return 2;
    }
    return 0;
  }

  /**
   * Creates and returns the port constraint for the edges of a port group at a group node.
   * A port constraint of the edge that fixes a side is used as is, as is one from the port
   * candidates. Otherwise {@code portSide} is used if set, else the side of the group node
   * that is nearer to {@code tentativeAssignmentIndex}.
   */
  private PortConstraint createEdgePortConstraint(final GroupNodeInfo groupGraphNode,
                                                  final Edge e,
                                                  final LayoutDataProvider ldp,
                                                  final EdgePortConstraintAssigner portConstraintHelper,
                                                  final int tentativeAssignmentIndex,
                                                  byte portSide) {
    // determine representative's side
    final EdgeData ed = ldp.getEdgeData(e);
    final boolean atSource = e.source() == groupGraphNode.groupNode;
    PortConstraint pc = atSource ? ed.getSPC() : ed.getTPC();

    // check if it is in a candidate set, if so use it
    if (pc == null && portConstraintHelper.hasPortCandidates(e, atSource)) {
      pc = portConstraintHelper.getPortConstraint(e, graph, atSource);
    }

    // Any-side constraints, including one from candidates, are replaced by a concrete side.
    if (pc == null || pc.isAtAnySide()) {
      final boolean strong = pc != null && pc.isAtAnySide() && pc.isStrong();

      if (portSide != 0) {
        // use the definite side
        pc = PortConstraint.create(portSide, strong);
      } else {
        // use the side of the group node whose layer is nearer to the given index
        final int topLayer = groupGraphNode.firstLayer.getIndex();
        final int bottomLayer = groupGraphNode.lastLayer.getIndex();
        if (tentativeAssignmentIndex < topLayer) {
          pc = PortConstraint.create((byte) 1, strong);
        } else if (tentativeAssignmentIndex > bottomLayer) {
          pc = PortConstraint.create((byte) 2, strong);
        } else {
          // Ties go to side 2. Example: layers 2 to 6 with index 4 are equally near, so side 2
          // results.
          if (Math.abs(topLayer - tentativeAssignmentIndex) < Math.abs(bottomLayer - tentativeAssignmentIndex)) {
            pc = PortConstraint.create((byte) 1, strong);
          } else {
            pc = PortConstraint.create((byte) 2, strong);
          }
        }
      }
    }

    return pc;
  }

  /**
   * Computes the (rough) average layer of the opposite ends of the given edges at the given node.
   * An opposite end that lies on a single layer or at or below the bottom of the group node
   * counts with its first layer, one that ends at or above the top with its last layer,
   * and others with the midpoint of their overlap with the group node's layers.
   * The average is rounded down.
   */
  private static int computeAveragePosition(final Node n, final EdgeList edges, final LayoutDataProvider ldp, final GroupingSupport gs) {
    final boolean guard = HierarchicLayouter.guardFlag;
    // Guards the division by the edge count below.
    if (edges.isEmpty()) {
      return 0;
    }
    double sum = 0;
    final GroupNodeInfo gg = gs.getGroupNodeInfo(n);
    final int topLayer = gg.firstLayer.getIndex();
    final int bottomLayer = gg.lastLayer.getIndex();

    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      final int[] location = PortGroupHelper.getIndexRange(e.opposite(n), ldp, gs);
      if (guard) {
        return location[0];
      }
      // A single-layer opposite end counts with that layer.
      if (location[0] == location[1]) {
        sum += location[0];
        continue;
      }

      // location starts at or below the bottom of the group node
      if (location[0] >= bottomLayer) {
        sum += location[0];
        continue;
      }

      if (location[1] <= topLayer) {
        sum += location[1];
      } else {
        // place at midpoint between top/bottom
        final int top = Math.max(topLayer, location[0]);
        final int bottom = Math.min(bottomLayer, location[1]);
        sum += (0.5 * (top + bottom));
      }
    }

    // Example: sums 3 and 6.5 over two edges give 4.75, floored to 4.
    return (int) Math.floor(sum / edges.size());
  }

  /**
   * Returns {first, last} layer; a normal node yields its layer twice.
   */
  private static int[] getIndexRange(final Node n, final LayoutDataProvider ldp, final GroupingSupport gs) {
    if (gs.isGroupNode(n)) {
      final GroupNodeInfo gg = gs.getGroupNodeInfo(n);
      return new int[] {gg.firstLayer.getIndex(), gg.lastLayer.getIndex()};
    }

    final int pt = ldp.getNodeData(n).getLayer();
    return new int[] {pt, pt};
  }

  /**
   * Collects the port groups at each normal node and chooses a representative edge per group.
   * All other edges of a group are mapped to that representative.
   */
  public void registerEdgeGroups(final LayoutDataProvider ldp) {
    final boolean guard = HierarchicLayouter.guardFlag;
    final DataProvider spgDP  = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_GROUP_ID_DPKEY);
    final DataProvider tpgDP = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_GROUP_ID_DPKEY);
    if (spgDP == null && tpgDP == null) {
      return;
    }

    // maps from the edges of a group to the group's representative edge
    final EdgeMap sge = Maps.createHashedEdgeMap();
    graph.addDataProvider(sourceMasterEdgeKey, sge);
    final EdgeMap tge = Maps.createHashedEdgeMap();
    graph.addDataProvider(targetMasterEdgeKey, tge);

    final HashMap<PortGroupKey, EdgeGroup> groups = new HashMap<PortGroupKey, PortGroupHelper.EdgeGroup>();
    final NodeCursor nc = graph.nodes();
    while (nc.ok()) {
      final Node n = nc.node();

      // Only nodes of type 0 get edge groups; others are skipped and keep no entry in
      // edgeGroupsByNode.
      if (ldp.getNodeData(n).getType() == 0) {
        // collect edge groups
        final ArrayList<EdgeGroup> groupNodeGroups = new ArrayList<EdgeGroup>();
        // Stored before filling, so a node without port groups maps to an empty list.
        edgeGroupsByNode.set(n, groupNodeGroups);
        final EdgeCursor ec0 = n.edges();
        while (ec0.ok()) {
          final Edge e = ec0.edge();
          final PortGroupKey key = PortGroupHelper.createPortGroupKey(n, e, ldp);
          if (guard) {
            return;
          }
          if (key != null) {
            EdgeGroup eg = groups.get(key);
            if (eg == null) {
              eg = new EdgeGroup(n, ldp);
              groups.put(key, eg);
              groupNodeGroups.add(eg);
            }
            eg.addEdge(e);
          }

          ec0.next();
          if (guard) {
            break;
          }
        }

        for (EdgeGroup enl : groupNodeGroups) {
          //only consider non-trivial groups
          if (enl.size() <= 1) {
            continue;
          }

          final Edge repr = enl.representativeEdge();
          // make all edges of this list have this representative
          for (EdgeCursor ec2 = enl.edges(); ec2.ok(); ec2.next()) {
            final Edge e = ec2.edge();
            // The representative itself is never mapped, so it maps to nothing in either map.
            if (e != repr) {
              final boolean atSource = e.source() == n;
              if (atSource) {
                sge.set(e, repr);
                if (guard) {
                  tge.set(e, repr);
                }
              } else {
                tge.set(e, repr);
              }
            }
          }
          if (guard) {
            break;
          }
        }
      }

      nc.next();
      if (guard) {
        break;
      }
    }
  }

  /**
   * Identifies a port group by its node and its port group id.
   */
  static class PortGroupKey {
    final Object node;
    final Object group;

    PortGroupKey(final Object node, final Object group) {
      this.node = node;
      this.group = group;
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null || getClass() != obj.getClass()) {
        return false;
      }

      final PortGroupKey cObj = (PortGroupKey) obj;
      // Neither node nor group may be null; createPortGroupKey never builds a key with a null
      // group.
      return node.equals(cObj.node) && group.equals(cObj.group);
    }

    @Override
    public int hashCode() {
      return 31 * node.hashCode() + group.hashCode();
    }
  }

  /**
   * Represents an edge group with an assigned representative edge.
   */
  static class EdgeGroup {
    private final Node node;
    private final int layer;
    private final EdgeList edges;
    private final LayoutDataProvider provider;

    /**
     * Stays null until addEdge selects an edge; for a group whose first edge has no constraint it
     * is that edge.
     */
    private Edge representative;
    private boolean hasConstrainedEdge;

    private int belowCount;
    private int aboveCount;
    private int sameLayerCount;

    public EdgeGroup(final Node n, final LayoutDataProvider ldp) {
      this.node = n;
      this.layer = ldp.getNodeData(n).getLayer();
      this.provider = ldp;
      this.edges = new EdgeList();
    }

    // an edge with a fixed port constraint becomes the representative; otherwise the edge
    // whose layer relation (same layer, below, above) becomes the most frequent one
    public void addEdge(final Edge e) {
      final boolean guard = HierarchicLayouter.guardFlag;
      // check if this edge is the new representative
      if (!hasConstrainedEdge) {
        check: {
          if (hasFixedConstraint(e)) {
            this.representative = e;
            hasConstrainedEdge = true;
            if (!guard) {
              break check;
            }
          }

          final Node opposite = e.opposite(node);
          final NodeData nd = provider.getNodeData(opposite);
          final int delta = nd.getLayer() - layer;
          if (delta == 0) {
            sameLayerCount++;
            // Ties keep the current representative; a count must strictly exceed both others to
            // switch.
            if (sameLayerCount <= belowCount || sameLayerCount <= aboveCount) {
              break check;
            }
            this.representative = e;
            if (!guard) {
              break check;
            }
          }
          if (delta > 0) {
            belowCount++;
            if (belowCount <= sameLayerCount || belowCount <= aboveCount) {
              break check;
            }
            this.representative = e;
            if (!guard) {
              break check;
            }
          }
          // Reached only for delta < 0 while the flag is clear.
          aboveCount++;
          if (aboveCount > sameLayerCount && aboveCount > belowCount) {
            this.representative = e;
          }
        }
      }
      this.edges.add(e);
    }

    /**
     * Checks whether <code>e</code> has a port constraint at this group's node
     * that is not an any-side constraint.
     */
    private boolean hasFixedConstraint(final Edge e) {
      final boolean atSource = e.source() == node;
      final EdgeData ed = provider.getEdgeData(e);
      final PortConstraint pc = atSource ? ed.getSPC() : ed.getTPC();
      return pc != null && !pc.isAtAnySide();
    }

    public EdgeCursor edges() {
      return edges.edges();
    }

    public int size() {
      return edges.size();
    }

    public Edge representativeEdge() {
      return representative;
    }
  }
}
