package graph.layout.router.polyline;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YList;
import y.geom.YInsets;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.Direction;
import y.layout.LayoutGraph;
import y.layout.NodeHalo;
import y.layout.PortCandidate;
import y.layout.PortCandidateSet;
import y.layout.grouping.Grouping;
import y.layout.grouping.GroupingKeys;

/**
 * Path search extension that routes the edges of a bundle via a common pivot.
 */
class GroupedEdgeBundleRouter extends PathSearchExtension {

  private static final double EPSILON = 1.0e-6;

  private boolean enabled;
  private EdgeBundle currentBundle;
  /**
   * List of reached bundle entrances.
   */
  private List pendingEntrances;
  private Set visitedEntrances;
  private boolean currentEdgeNotLoop;
  
  /**
   * Initializes this instance from the specified configuration.
   */
  protected void initialize(final PathSearchConfiguration configuration) {
    super.initialize(configuration);
    BundleManager bundles = configuration.getBundleManager();
    enabled = bundles.isEnabled();
    if (!enabled) {
      return;
    }
    visitedEntrances = new HashSet();
    pendingEntrances = new ArrayList();
    for (Iterator it = bundles.getBundles().iterator(); it.hasNext();) {
      EdgeBundle bundle = (EdgeBundle) it.next();
      if (bundle.hasPivot()) {
        initializeBundle(configuration, bundles, bundle);
      }
    }
  }
  
  /**
   * Initializes the context with data from the current edge.
   */
  protected void initializeCurrentEdge(final PathSearchContext context) {
    if (!enabled) {
      return;
    }
    BundleManager bundles = getConfiguration().getBundleManager();
    EdgeBundle bundle = bundles.getBundle(context.getCurrentEdge());
    if (bundle == null || !bundle.hasPivot()) {
      currentBundle = null;
      return;
    }
    currentEdgeNotLoop = !context.getCurrentEdge().isSelfLoop();
    if (bundle != currentBundle) {
      currentBundle = bundle;
      pendingEntrances.clear();
      visitedEntrances.clear();
      // collect start entrances from all edges routed to source point
      if (currentBundle != null && !currentBundle.isUseSource()) {
        for (EdgeCursor ec = bundle.getEdges().edges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          // select every bundle edge that has a specific path
          // and that has been routed to the source point of the bundle
          if (!bundles.isRoutable(e) && bundles.getBundle(e) == bundle) {
            Path path = null;
            if (null != bundle.getPath(e)) {
              path = bundle.getPath(e);
            } else {
              EdgeInfo info = context.getPathSearchResult().getEdgeInfo(e);
              if (info != null) {
                path = info.path;
              }
            }
            if (path != null && e.source() == bundle.getSource()) {
              for (Iterator it = path.getEntrances().iterator(); it.hasNext();) {
                CellEntrance entrance = (CellEntrance) it.next();
                PartitionCell cell = entrance.getCell();
                // reset entrance cost
                entrance.setClosed(false);
                entrance.setCosts(0.0);
                // Entrances in cells containing the edge's target are left out so the search
                // cannot start next to the target.
                if (!isNodeInCell(cell, e.target())) {
                  // cell is not a target cell for this edge
                  if (entrance.getEnterInterval() != null && entrance.getPreviousEntrance() != null) {
                    // The set keeps each entrance once in the pending list across edges.
                    if (visitedEntrances.add(entrance)) {
                      pendingEntrances.add(entrance);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  private boolean isNodeInCell(final PartitionCell cell, final Node node) {
    List nodes = getCellNodes(cell);
    if (nodes != null && nodes.contains(node)) {
      return true;
    }
    nodes = getNodesInNodeToEdgeDistance(cell);
    return nodes != null && nodes.contains(node);
  }

  private List getNodesInNodeToEdgeDistance(final PartitionCell cell) {
    return (List) cell.getData(PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY);
  }

  private List getCellNodes(final PartitionCell cell) {
    return (List) cell.getData(PartitionCellKeys.NODES_KEY);
  }

  /**
   * The pivot edge first accepts any side; the bundle edges lose their side candidates and
   * constraints at the bundle node, which are merged to choose one candidate for the pivot edge.
   */
  private static void initializeBundle(final PathSearchConfiguration configuration, final BundleManager configuration1, final EdgeBundle bundle) {
    // the pivot edge may end at any side
    final Edge pivotEdge = bundle.getPivotEdge();
    configuration1.setCandidates(pivotEdge, createUndirectedCandidates(), false);
    // collect the port candidates of all bundled edges at the bundle node
    List allCandidates = new ArrayList();
    for (EdgeCursor ec = bundle.getEdges().edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      PortAssignment pa = configuration.getPortAssignment(edge);
      // An edge counts as at the source when it leaves either the pivot or the bundle source node.
      boolean atSource = edge.source() == bundle.getPivot() || edge.source() == bundle.getSource();
      allCandidates.addAll(pa.getSideCandidates(atSource));
      configuration1.setCandidates(edge, null, atSource);
      configuration1.setConstraint(edge, null, atSource);
    }
    if (allCandidates.isEmpty()) {
      return;
    }
    // determine a suitable candidate for the pivot edge:
    // the first fixed directed candidate, else the last directed one,
    // else an undirected one (preferably fixed)
    PortCandidate undirectedCandidate = null;
    PortCandidate directedCandidate = null;
    Iterator it = allCandidates.iterator();
    while (it.hasNext()) {
      PortCandidate pc = (PortCandidate) it.next();
      // 255: any side
      final boolean undirectedCandidateFound = pc.getDirection() == 255;
      // A fixed directed candidate ends the search; otherwise later directed candidates overwrite
      // earlier ones.
      if (pc.isFixed() && !undirectedCandidateFound) {
        directedCandidate = pc;
        break;
      }
      if (undirectedCandidateFound) {
        // Among undirected candidates a fixed one replaces any earlier one, and the first seen is
        // kept only until then.
        if (pc.isFixed() || undirectedCandidate == null) {
          undirectedCandidate = pc;
        }
      } else {
        directedCandidate = pc;
      }
    }
    if (null == directedCandidate) {
      directedCandidate = undirectedCandidate;
    }
    // finally register the candidate at the source of the pivot edge
    if (null != directedCandidate) {
      List candidates = new ArrayList(1);
      candidates.add(directedCandidate);
      configuration1.setCandidates(pivotEdge, candidates, true);
    }
  }

  /**
   * Adds the pending bundle entrances as start entrances.
   */
  protected void appendStartEntrances(final List entrances) {
    if (!enabled) {
      return;
    }
    if (currentBundle == null) {
      return;
    }
    // Self-loops get no bundle start entrances.
    if(!currentEdgeNotLoop){
     return; 
    }
    PathSearchContext ctx = getContext();
    // only paths that start at the pivot of the current bundle are considered
    if (currentBundle.getPivot() != ctx.getCurrentRequest().getSource().getData()) {
      return;
    }
    boolean directContentConnects = ctx.getCurrentRequest().getDescriptor().isDirectGroupContentEdgeRoutingEnabled();
    // unselected bundles are not collapsed if direct connections are allowed
    if (!currentBundle.isSelected() && directContentConnects) {
      return;
    }
    for (Iterator it = pendingEntrances.iterator(); it.hasNext();) {
      CellEntrance entrance = (CellEntrance) it.next();
      PartitionCell cell = entrance.getCell();
      // Bundles and direct connections allowed: collapse the bundles but
      // avoid direct edges inside of the group.
      boolean isSource = ctx.isSourceCell(cell);
      boolean isTarget = ctx.isTargetCell(cell);
      if (isSource || isTarget) {
        // With direct connections allowed, source or target cells are skipped only when a cell is
        // both; without them any such cell is skipped.
        if (!directContentConnects || (isSource && isTarget)) {
          continue;
        }
      }
      // reset entrance state
      entrance.setClosed(false);
      entrance.setCosts(0);
      entrances.add(entrance);
    }
  }

  /**
   * Resets this instance.
   */
  protected void cleanup() {
    super.cleanup();
    currentBundle = null;
    pendingEntrances = null;
    visitedEntrances = null;
  }

  // //////////////////////////////////////////////////////////////////////////
  //
  // finalization
  //
  // //////////////////////////////////////////////////////////////////////////

  /**
   * Finalizes the specified bundle.
   */
  private void finalizeBundle(final PathSearchContext ctx, final EdgeBundle bundle) {
    // find all finalized paths of bundle edges
    Grid grid = getConfiguration().getEdgeRouter().getGrid();
    List entries = new ArrayList(ctx.getEdges().size());
    for (EdgeCursor ec = bundle.getEdges().edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Path p = ctx.getPathSearch().getFinalizedPath(e);
      if (p == null) {
        p = ctx.getPathSearchResult().getPath(e);
      }
      if (p != null) {
        entries.add(new EdgePathPair(e, p));
      }
    }
    // Each round groups the remaining edges whose first entrance matches the first remaining edge;
    // the loop ends when a round takes all of them.
    while (!entries.isEmpty()) {
      CellEntrance link = null;
      List infos = new ArrayList(entries.size());
      List paths = new ArrayList(entries.size());
      for (int i = 0; i < entries.size(); i++) {
        EdgePathPair ep = (EdgePathPair) entries.get(i);
        CellEntrance next = ep.path.getEntrance(0);
        if (link == null) {
          link = next;
          paths.add(ep);
          infos.add(ctx.getPathSearchResult().getEdgeInfo(ep.edge));
        } else if (link.equals(next) 
            || (link.getCell().equals(next.getCell()) && link.getEnterDirection() == next.getEnterDirection()
                && (link.getEnterDirection() == null || link.getEnterInterval().hasSameRange(next.getEnterInterval())))) {
          infos.add(ctx.getPathSearchResult().getEdgeInfo(ep.edge));
          paths.add(ep);
        }
      }
      if (infos.size() > 1) {
        // split the edges with a common first entrance into sub groups
        YList list = new YList();
        list.add(new EdgeGroupSplitter(infos, 0, grid));
        // Splitting repeats until no group yields further sub groups; new sub groups go back to
        // the work list.
        while (!list.isEmpty()) {
          EdgeGroupSplitter grp = (EdgeGroupSplitter) list.remove(0);
          YList splitGroups = grp.getSplitEdges();
          if (splitGroups.size() > 0) {
            list.splice(splitGroups);
          }
        }
      }
      if (paths.size() == entries.size()) {
        // all remaining edges have been processed
        entries.clear();
        break;
      }
      // process remaining edges
      entries.removeAll(paths);
    }
  }

  /**
   * Finalizes the bundles of all edges of the context.
   */
  protected void finalizeEdges(final PathSearchContext ctx) {
    if (!enabled) {
      return;
    }
    BundleManager bundles = getConfiguration().getBundleManager();
    Set visited = new HashSet();
    for (EdgeCursor ec = ctx.getEdges(); ec.ok(); ec.next()) {
      EdgeBundle bundle = bundles.getBundle(ec.edge());
      // Bundles routed at their own source and bundles without a pivot are not finalized; each
      // bundle is finalized once.
      if (bundle == null || !bundle.hasPivot() || bundle.isUseSource()) {
        continue;
      }
      if (visited.add(bundle)) {
        finalizeBundle(ctx, bundle);
      }
    }
  }

  /**
   * Finalizes the current edge. If it is the pivot edge, port candidates are
   * assigned to the bundle edges, otherwise the entrances of its path are remembered.
   */
  protected void finalizeCurrentEdge(final PathSearchContext ctx) {
    if (!enabled) {
      return;
    }
    if (currentBundle == null) {
      return;
    }
    Edge edge = ctx.getCurrentEdge();
    // determine path
    Path path = ctx.getPathSearch().getFinalizedPath(edge);
    if (path == null) {
      return;
    }
    // set fixed port candidates for pivot
    if (currentBundle.getPivotEdge() == edge) {
      // The pivot edge's last enter direction decides which side of the pivot every bundle edge
      // prefers.
      Direction dir = path.getEntrance(path.length() - 1).getEnterDirection();
      for (EdgeCursor ec = currentBundle.getEdges().edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        boolean atSource = e.source() == currentBundle.getPivot();
        List cands = createPortCandidates(e, dir);
        PathRequestGroup requestGroup = ctx.getRequestGroup(e);
        if (atSource) {
          requestGroup.setSourceCandidates(cands);
        } else {
          requestGroup.setTargetCandidates(cands);
        }
      }
      return;
    }
    // remember bundle entrances
    boolean directContenetConnects = ctx.getCurrentEdgeLayoutDescriptor().isDirectGroupContentEdgeRoutingEnabled();
    for (Iterator pi = path.getEntrances().iterator(); pi.hasNext();) {
      CellEntrance entrance = (CellEntrance) pi.next();
      PartitionCell cell = entrance.getCell();
      // reset entrance state
      entrance.setClosed(false);
      entrance.setCosts(0.0);
      boolean isSource = ctx.isSourceCell(cell);
      boolean isTarget = ctx.isTargetCell(cell);
      if (isSource || isTarget) {
        // This empty branch only keeps the entrance for the pending list below; the else branch
        // skips it.
        if (directContenetConnects && !(isSource && isTarget)) {
          // Bundles and direct connections allowed: collapse the bundles but
          // avoid direct edges inside of the group.
        } else {
          // No direct connections allowed (default strategy): 
          // never collapse to a bundle if one of the neighbors may be reached
          continue;
        }
      }
      // add partition cell to list of pending entrances if it is not already part of it
      if (entrance.getEnterInterval() != null && entrance.getPreviousEntrance() != null) {
        if (visitedEntrances.add(entrance)) {
          pendingEntrances.add(entrance);
        }
      }
    }
  }

  // //////////////////////////////////////////////////////////////////////////
  //
  // creation methods
  //
  // //////////////////////////////////////////////////////////////////////////
  private List createPortCandidates(final Edge edge, final Direction direction) {
    List cands = new ArrayList();
    BundleManager bundles = getConfiguration().getBundleManager();
    EdgeLayoutDescriptor desc = bundles.getDescriptor(edge);
    // use current penalty settings
    double penalty = desc.getPenaltySettings().getBendPenalty();
    // prefer the side of the enter direction (1: north, 2: south, 4: east, 8: west)
    if (direction == Direction.UP) {
      cands.add(PortCandidate.createCandidate(0.0, 0.0, 1, 0.0));
      cands.add(PortCandidate.createCandidate(0.0, 0.0, 4, penalty));
      cands.add(PortCandidate.createCandidate(0.0, 0.0, 8, penalty));
    }
    if (direction == Direction.RIGHT) {
      cands.add(PortCandidate.createCandidate(0.0, 0.0, 4, 0.0));
      cands.add(PortCandidate.createCandidate(0.0, 0.0, 1, penalty));
      cands.add(PortCandidate.createCandidate(0.0, 0.0, 2, penalty));
    }
    if (direction == Direction.DOWN) {
      cands.add(PortCandidate.createCandidate(0.0, 0.0, 2, 0.0));
      cands.add(PortCandidate.createCandidate(0.0, 0.0, 4, penalty));
      cands.add(PortCandidate.createCandidate(0.0, 0.0, 8, penalty));
    }
    if (direction == Direction.LEFT) {
      cands.add(PortCandidate.createCandidate(0.0, 0.0, 8, 0.0));
      cands.add(PortCandidate.createCandidate(0.0, 0.0, 1, penalty));
      cands.add(PortCandidate.createCandidate(0.0, 0.0, 2, penalty));
    }
    return cands;
  }

  private static List createUndirectedCandidates() {
    ArrayList candidates = new ArrayList();
    // 255: any side
    candidates.add(PortCandidate.createCandidate(0.0, 0.0, 255, 0.0));
    return candidates;
  }

  private static class EdgePathPair {
    Edge edge;
    Path path;

    EdgePathPair(final Edge edge, final Path path) {
      this.edge = edge;
      this.path = path;
    }
  }

  // //////////////////////////////////////////////////////////////////////////
  //
  // edge bundling
  //
  // //////////////////////////////////////////////////////////////////////////
  
  static ArrayList createBundles(final LayoutGraph graph, 
      final BundleManager bundles, final EdgeMap groups) {
    ArrayList bundled = new ArrayList();
    Node[] nodeArray = graph.getNodeArray();
    for (int i = 0; i < nodeArray.length; i++) {
      // inspect edges on every significant node
      Node node = nodeArray[i];
      List groupKeys = new ArrayList();
      HashMap eligibleGroups = new HashMap();
      Set preGroups = new HashSet();
      // cluster edges according to the provided group keys
      for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next()) {
        Edge curEdge = ec.edge();
        Object curGroupKey = bundles.getGroupKey(curEdge, true);
        if (curGroupKey == null) {
          continue;
        }
        // put the specified edge to the pre group belonging to its key
        if (!eligibleGroups.containsKey(curGroupKey)) {
          eligibleGroups.put(curGroupKey, new EdgeList());
          groupKeys.add(curGroupKey);
        } else {
          preGroups.add(curGroupKey);
        }
        ((EdgeList) eligibleGroups.get(curGroupKey)).add(curEdge);
      }
      for (EdgeCursor ec = node.inEdges(); ec.ok(); ec.next()) {
        Edge curEdge = ec.edge();
        Object curGroupKey = bundles.getGroupKey(curEdge, false);
        if (curGroupKey == null) {
          continue;
        }
        // a self-loop with equal keys at both ends is added only once
        if (curEdge.isSelfLoop() && curGroupKey.equals(bundles.getGroupKey(curEdge, true))) {
          preGroups.add(curGroupKey);
          continue;
        }
        // put the specified edge to the pre group belonging to its key
        if (!eligibleGroups.containsKey(curGroupKey)) {
          eligibleGroups.put(curGroupKey, new EdgeList());
          groupKeys.add(curGroupKey);
        } else {
          preGroups.add(curGroupKey);
        }
        ((EdgeList) eligibleGroups.get(curGroupKey)).add(curEdge);
      }
      for (Iterator it = groupKeys.iterator(); it.hasNext();) {
        Object groupKey = it.next();
        // skip groups that contain just a single edge
        if (!preGroups.contains(groupKey)) {
          continue;
        }
        EdgeList edges = (EdgeList) eligibleGroups.get(groupKey);
        // separate the edges whose group holder is located at this node
        EdgeList unselected = new EdgeList();
        EdgeList selected = new EdgeList();
        for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          // Edges whose group holder is this node form a preselected bundle separately from the
          // rest.
          EdgeGroupHolder groupHolder = (groups != null) ? (EdgeGroupHolder) groups.get(e) : null;
          if (groupHolder != null && groupHolder.getNode() == node) {
            selected.add(e);
          } else {
            unselected.add(e);
          }
        }
        // analyze geometry and create bundles if appropriate
        if (unselected.size() > 1) {
          if (isWithinBundleDistance(unselected, graph, bundles)) {
            // short edges are grouped by side instead of being bundled
            for (EdgeCursor ec = unselected.edges(); ec.ok(); ec.next()) {
              Edge ed = ec.edge();
              Object key = bundles.getGroupKey(ed, true);
              // Only the end whose key matches this group is converted from group key to side key;
              // the other end keeps its own key.
              boolean useSource = groupKey.equals(key);
              if (useSource) {
                bundles.setGroupKey(ed, null, true);
                bundles.setSideKey(ed, key, true);
              }
              Object key2 = bundles.getGroupKey(ed, false);
              boolean atSource = (groupKey.equals(key2));
              if (atSource) {
                bundles.setGroupKey(ed, null, false);
                bundles.setSideKey(ed, key2, false);
              }
            }
          } else {
            EdgeBundle bundle = createBundle(bundles, node, unselected, false, false, groupKey);
            if (bundle != null) {
              bundled.add(bundle);
            }
          }
        }
        // create preset bundles
        if (selected.size() > 1) {
          EdgeBundle bundle = createBundle(bundles, node, selected, true, false, groupKey);
          if (bundle != null) {
            bundled.add(bundle);
          }
        }
      }
    }
    // Only blocked bundles are returned; non-blocked ones stay registered in the manager.
    ArrayList blockedBundles = new ArrayList();
    if (!bundled.isEmpty()) {
      Grouping grouping = new Grouping(graph);
      // collect the blocked bundles; the descriptors of the other bundles
      // whose edges end at the bundle node are reversed
      for (Iterator bi = bundled.iterator(); bi.hasNext();) {
        EdgeBundle bundle = (EdgeBundle) bi.next();
        if (isBundleBlocked(bundle, bundles, grouping, graph, groups)) {
          blockedBundles.add(bundle);
        } else {
          // A non-blocked bundle whose edges end at the bundle node gets reversed descriptors, so
          // every bundle edge is treated as leaving the node.
          if (isTargetAt(getRepresentativeEdge(bundle), bundle.getSource())) {
            copyDescriptors(bundle, bundles);
          }
        }
      }
      grouping.dispose();
    }
    return blockedBundles;
  }

  private static Edge getRepresentativeEdge(final EdgeBundle bundle) {
    // take any non self-loop
    for (EdgeCursor ec = bundle.getEdges().edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (!e.isSelfLoop()) {
        return e;
      }
    }
    // take any edge if every edge is a self-loop
    return bundle.getEdges().firstEdge();
  }

  /**
   * Returns false as soon as one edge's halo distance, reduced by its minimal first and last
   * segment lengths, exceeds 150.
   */
  private static boolean isWithinBundleDistance(final EdgeList edges, final LayoutGraph graph, final BundleManager bundles) {
    // check that no edge exceeds the bundling distance
    // reduced by the minimal first and last segment lengths
    for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      YRectangle sourceRect = NodeHalo.getHaloBox(graph, edge.source());
      YRectangle targetRect = NodeHalo.getHaloBox(graph, edge.target());
      final double distance = sourceRect.getManhattanDistance(targetRect);
      // subtract the first and last segment from the distance
      EdgeLayoutDescriptor desc = bundles.getDescriptor(edge);
      double minDist = distance - (desc != null 
          ? desc.getMinimalFirstSegmentLength() + desc.getMinimalLastSegmentLength() 
              : 0);
      // Bundling is skipped when every edge is short; those edges are grouped by side instead.
      if (minDist > 150) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true when the bundle must not be routed via a pivot; preselected bundles are always
   * returned as blocked.
   */
  private static boolean isBundleBlocked(final EdgeBundle bundle, final BundleManager bundles,
      final Grouping grouping, final LayoutGraph graph, final EdgeMap groupHolders) {
    if (bundle.isSelected()) {
      // always enable preselected bundles
      return true;
    }
    // at which node is the bundle located ?
    Node node = bundle.getSource();
    if (grouping.isGroupNode(node)) {
      // bundles at group nodes whose edges have valid fixed port candidates are blocked
      for (EdgeCursor ec = bundle.getEdges().edges(); ec.ok(); ec.next()) {
        Edge auxEdge = ec.edge();
        if (hasPortCandidateInRect(auxEdge, node, graph.getRectangle(node), bundles)) {
          return true;
        }
      }
    } 
    // get a unique edge to determine side of the bundle
    Edge uniqueEdge = getRepresentativeEdge(bundle);
    boolean connectAtSource = isSourceAt(uniqueEdge, node);
    // determine if all edges are on the same side and grouped correctly
    Set neighbors = new HashSet();
    for (EdgeCursor ec = bundle.getEdges().edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      // don't create fancy bundles with edges that have a group holder
      if(groupHolders != null && groupHolders.get(edge) != null){
        return true;
      }
      if (!bundles.isRoutable(edge)) {
        // don't create fancy bundles with virtual edges
        return true;
      }
      // A second edge to the same opposite node would make parallel edges in the bundle.
      if (!neighbors.add(edge.opposite(node))) {
        // don't create parallel bundles
        return true;
      }
      // maintain source/target side of bundle
      if ((connectAtSource && !isSourceAt(edge, node)) || (!connectAtSource && !isTargetAt(edge, node))) {
        // we don't accept intermixed bundles
        return true;
      }
      if (bundles.getBundle(edge) != bundle) {
        // don't create fancy bundles with bundle containing external edges
        return true;
      }
    }
    return false;
  }

  /**
   * True only when the edge has fixed candidates at the node and every one is valid for the
   * rectangle.
   */
  private static boolean hasPortCandidateInRect(final Edge edge, final Node node, final YRectangle rectangle, final BundleManager bundles) {
    // check whether all fixed candidates at the node are valid
    PortAssignment candidates = bundles.getPortAssignment(edge);
    boolean atSource = isSourceAt(edge, node); 
    List fixed = candidates.getSideFixedCandidates(atSource);
    if (fixed == null || fixed.isEmpty()) {
      return false;
    }
    Iterator it = fixed.iterator();
    while (it.hasNext()) {
      PortCandidate pc = (PortCandidate) it.next();
      if (!PortCandidateChecker.isCandidateValid(rectangle, candidates, pc, atSource)) {
        return false;
      }
    }
    return true;
  }

  private static boolean isSourceAt(final Edge e, final Node node) {
    return e.source() == node;
  }

  private static boolean isTargetAt(final Edge e, final Node node) {
    return e.target() == node;
  }

  private static EdgeList getUnroutedEdges(final EdgeBundle bundle, final BundleManager bundles) {
    EdgeList unrouted = new EdgeList();
    for (EdgeCursor ec = bundle.getEdges().edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (!bundles.isRoutable(e)) {
        unrouted.add(e);
      }
    }
    return unrouted;
  }

  /**
   * Replaces each edge's descriptor by a copy with first and last segment data swapped, so the
   * original descriptor is left as it was.
   */
  private static void copyDescriptors(final EdgeBundle bundle, final BundleManager bundles) {
    for (EdgeCursor ec = bundle.getEdges().edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      EdgeLayoutDescriptor descriptor = bundles.getDescriptor(edge);
      EdgeLayoutDescriptor desc = descriptor.createCopy();
      copyDescriptorSegments(edge, bundle, desc, bundles);
      bundles.setDescriptor(edge, desc);
    }
  }
  
  private static void copyDescriptorSegments(final Edge edge, final EdgeBundle bundle, final EdgeLayoutDescriptor desc, final BundleManager bundles) {
    // swap source and target information
    bundles.clearBundle(edge);
    bundle.swapFlags(edge);
    EdgeBundle otherBundle = bundles.getOtherBundle(edge);
    if (otherBundle != null) {
      otherBundle.swapFlags(edge);
    }
    final EdgeLayoutDescriptor descr = bundles.getDescriptor(edge);
    // swap minimal segment length
    desc.setMinimalLastSegmentLength(descr.getMinimalFirstSegmentLength());
    desc.setMinimalFirstSegmentLength(descr.getMinimalLastSegmentLength());
    // and reverse order of intermediate points
    List points = descr.getIntermediateRoutingPoints();
    if (points != null && !points.isEmpty()) {
      final YList reverse = new YList();
      for (Iterator it = points.iterator(); it.hasNext();) {
        reverse.addFirst(it.next());
      }
      desc.setIntermediateRoutingPoints(reverse);
    }
  }

  private static void routeBundle(final LayoutGraph graph, final EdgeRouter router, final BundleManager bundles,
      final EdgeBundle bundle, final PolylineObstacleHelper helper, final EdgeMap groups) {
    // The bundle edges are divided in two clusters:
    // a) bundle edges whose route has to be computed and
    // b) every other bundle edge, whose path can be "replayed".
    EdgeList unrouted = getUnroutedEdges(bundle, bundles);
    
    // special case: we do not route bundles that consist only of replayable edges
    if (unrouted.size() == bundle.getEdges().size()) {
      return;
    }
    
    Partition op = router.getPartition().getPartition();
    DynamicObstacleDecomposition decomposition = op instanceof DynamicObstacleDecomposition ? (DynamicObstacleDecomposition) op : null;
    Node node = bundle.getSource();
    // determine maximal minimal segment length required at pivot
    // 255: any side
    int direction = 255;
    double min1stLength = 0;
    for (EdgeCursor ec = bundle.getEdges().edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (bundles.isRoutable(edge)) {
        EdgeLayoutDescriptor desc = bundles.getDescriptor(edge);
        // the minimal first segment
        if (bundle.isSourceFlagged(edge)) {
          min1stLength = Math.max(min1stLength, desc.getMinimalFirstSegmentLength());
        }
        if (bundle.isTargetFlagged(edge)) {
          // the minimal last segment length
          min1stLength = Math.max(min1stLength, desc.getMinimalLastSegmentLength());
        }
      }
    }
    List route = null;
    if (!unrouted.isEmpty()) {
      route = new ArrayList();
      // determine the route common to the replayable edges
      List gpl = collectRoutingPoints(bundle, new GroupPathSource(graph, bundles));
      YRectangle sideRect = getBoundingRectangle(bundle, graph, groups);
      // The common replayed route is used only when it has at least one bend, its first segment
      // satisfies the largest minimal segment length, and no group rectangle restricts it.
      if (gpl.size() > 2 && getFirstSegmentLength(gpl) >= min1stLength && sideRect == null) {
        // use at most four points of the common route
        int trim = Math.min(4, gpl.size() - 1);
        // only take points close to the bundle node
        YRectangle graphNode = graph.getRectangle(node);
        YRectangle centerGraphNode = new YRectangle(graphNode.getX() - 100, graphNode.getY() - 100, 
            graphNode.getWidth() + 200, graphNode.getHeight() + 200);
        for (Iterator it = gpl.iterator(); it.hasNext() && route.size() < trim;) {
          YPoint point = (YPoint) it.next();
          // The first two points are always kept; later points are taken only while they lie
          // within 100 of the bundle node rectangle.
          if (route.size() >= 2 && !centerGraphNode.contains(point)) {
            break;
          }
          route.add(point);
        }
      } else {
        // use the shortest first segment of the replayable edges
        double minDist = Double.MAX_VALUE;
        for (EdgeCursor ec = unrouted.edges(); ec.ok(); ec.next()) {
          Edge edge = ec.edge();
          // Uses only the first two points of the oriented path: cur[0] at the bundle node and
          // cur[1] the next point, clamped into the group rectangle.
          YPoint[] cur = orderPoints(edge, bundle, graph.getPathList(edge));
          YPoint lastValid = clampToRectangle(cur[1], sideRect);
          double dist = YPoint.distance(cur[0], lastValid);
          if (dist < minDist) {
            minDist = dist;
            route.clear();
            route.add(cur[0]);
            // The second point is used as the route only for a path with a bend and no group
            // restriction; otherwise the midpoint avoids placing the pivot on the far node.
            if (cur.length > 2 && sideRect == null) {
              route.add(lastValid);
            } else {
              route.add(YPoint.midPoint(cur[0], lastValid));
            }
            // The pivot candidate direction follows the dominant axis of the chosen first segment.
            direction = getSideDirection(cur[0], lastValid);
          }
        }
      }
    } else {
      route = collectRoutingPoints(bundle, new DescriptorPointSource(bundles));
    }
    // determine the pivot position: computed by the helper if there is no route,
    // otherwise the last point of the route
    YPoint abovePivot = null;
    if (route.isEmpty()) {
      abovePivot = helper.computeNodeAnchor(bundle, graph, (RoutingBundleManager) bundles, min1stLength);
    } else {
      // remove last control point and use it as a fixed pivot
      updateRoutingPoints(bundles, bundle, route);
      // The removed last route point becomes the pivot location; the remaining points are the
      // bends between the bundle node and the pivot.
      abovePivot = (YPoint) route.remove(route.size() - 1);
    }
    Node pivot = bundles.createNode(abovePivot);
    helper.addNodeObstacle(pivot, graph, decomposition);
    bundle.setPivot(pivot);
    // reduce the first segment length by the length of the added bend distance
    double localized = getFirstSegmentLength(route);
    // port candidates at the pivot in the direction of the route
    List projCands = new YList();
    projCands.add(PortCandidate.createCandidate(0.0, 0.0, direction));
    for (EdgeCursor ec = bundle.getEdges().edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (!bundles.isRoutable(edge)) {
        continue;
      }
      EdgeLayoutDescriptor originalDesc = bundles.getDescriptor(edge);
      EdgeLayoutDescriptor layoutDesc = originalDesc.createCopy();
      // attach the edges to the pivot node and update edge to bundle relation
      if (bundle.isSourceFlagged(edge)) {
        graph.changeEdge(edge, pivot, edge.target());
        // The part of the minimal first segment already covered by the route to the pivot is
        // subtracted, clamped at 0; e.g. minimum 30 and localized 20 leave 10. With no unrouted
        // edges the requirement moves to the pivot edge instead.
        double lenA = unrouted.isEmpty() ? 0 : Math.max(0.0, originalDesc.getMinimalFirstSegmentLength() - localized);
        layoutDesc.setMinimalFirstSegmentLength(lenA);
        // A directed candidate is only forced at the pivot while some minimal segment length
        // remains.
        if (lenA > 0) {
          bundles.setCandidates(edge, projCands, true);
        }
        // A self-loop flagged at both ends is attached to the pivot at both ends.
        if (bundle.isTargetFlagged(edge)) {
          graph.changeEdge(edge, edge.source(), pivot);
          double lenB = unrouted.isEmpty() ? 0 : Math.max(0.0, originalDesc.getMinimalLastSegmentLength() - localized);
          layoutDesc.setMinimalLastSegmentLength(lenB);
          if (lenB > 0) {
            bundles.setCandidates(edge, projCands, false);
          }
        }
      } else {
        graph.changeEdge(edge, edge.source(), pivot);
        double lenB = unrouted.isEmpty() ? 0 : Math.max(0.0, originalDesc.getMinimalLastSegmentLength() - localized);
        // An edge whose bundle is this one but that ends at the bundle node has its descriptor
        // swapped so its pivot end is treated as the first segment.
        if (bundles.getBundle(edge) == bundle) {
          copyDescriptorSegments(edge, bundle, layoutDesc, bundles);
          layoutDesc.setMinimalFirstSegmentLength(lenB);
          if (lenB > 0) {
            bundles.setCandidates(edge, projCands, true);
          }
        } else {
          layoutDesc.setMinimalLastSegmentLength(lenB);
          if (lenB > 0) {
            bundles.setCandidates(edge, projCands, false);
          }
        }
      }
      bundles.setDescriptor(edge, layoutDesc);
    }
    // create pivot edge and register the bundle at this edge
    Edge pivotEdge = bundles.createEdge(node, pivot);
    if (unrouted.isEmpty()) {
      bundles.setDirected(pivotEdge, true);
    } else {
      // set given bend points as route
      bundles.setDirected(pivotEdge, false);
      // The given route plus the pivot center becomes the fixed path of the undirected pivot edge.
      YList bendPoints = new YList(route);
      // and attach the last free bend point
      bendPoints.add(graph.getCenter(pivot));
      // add the route to the graph
      graph.setPath(pivotEdge, bendPoints);
    }
    // associate pivot edge with resulting path
    bundle.setPivotEdge(pivotEdge);
    bundles.setBundle(pivotEdge, bundle);
    if (unrouted.isEmpty()) {
      // With no replayed edges the pivot edge is routed normally; its descriptor takes the largest
      // minimal segment of the bundle edges at the pivot.
      EdgeLayoutDescriptor layoutDesc = router.getEdgeLayoutDescriptor(bundle.getEdges().firstEdge()).createCopy();
      // assign minimal first segment length
      layoutDesc.setMinimalFirstSegmentLength(min1stLength);
      layoutDesc.setDirectGroupContentEdgeRoutingEnabled(bundle.isSelected());
      layoutDesc.getPenaltySettings().setBendPenalty(10.0);
      layoutDesc.getPenaltySettings().setMinimalFirstLastSegmentLengthPenalty(5.0);
      if (route.isEmpty()) {
        layoutDesc.setIntermediateRoutingPoints(null);
        // Without a route the pivot edge position comes from the helper's search region, so no
        // intermediate points are set and a monotonic restriction is applied instead.
        layoutDesc.setMonotonicPathRestriction((byte) 3);
      } else {
        layoutDesc.setIntermediateRoutingPoints(route);
      }
      bundles.setDescriptor(pivotEdge, layoutDesc);
      // move the group holder from the bundle edges to the pivot edge
      if (bundle.isSelected()) {
        groups.set(pivotEdge, new EdgeGroupHolder(node));
        for (EdgeCursor ec = bundle.getEdges().edges(); ec.ok(); ec.next()) {
          groups.set(ec.edge(), null);
        }
      }
    }
  }

  private static double getFirstSegmentLength(final List route) {
    if (route.size() < 2) {
      return 0.0;
    }
    return YPoint.distance((YPoint) route.get(0), (YPoint) route.get(1));
  }

  /**
   * Projects a point onto the nearest point of the rectangle; a null rectangle or a point inside
   * leaves it unchanged.
   */
  private static YPoint clampToRectangle(final YPoint point, final YRectangle boundingRect) {
    if (boundingRect == null || boundingRect.contains(point)) {
      return point;
    }
    // move the point into the rectangle
    double x = point.getX();
    if (x < boundingRect.getX()) {
      x = boundingRect.getX();
    } else if (x > boundingRect.getX() + boundingRect.getWidth()) {
      x = boundingRect.getX() + boundingRect.getWidth();
    }
    double y = point.getY();
    if (y < boundingRect.getY()) {
      y = boundingRect.getY();
    } else if (y > boundingRect.getY() + boundingRect.getHeight()) {
      y = boundingRect.getY() + boundingRect.getHeight();
    }
    return new YPoint(x, y);
  }

  private static YInsets getGroupInsets(final Node node, final LayoutGraph graph) {
    // determine insets of group node
    DataProvider ginsets = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
    if (ginsets == null) {
      return null;
    }
    // check for java.awt.Insets
    if (ginsets.get(node) instanceof Insets) {
      return new YInsets((Insets) ginsets.get(node));
    }
    return (YInsets) ginsets.get(node);
  }

  private static YRectangle getInsetRectangle(final Node group, final LayoutGraph graph) {
    YRectangle boundingBox = graph.getRectangle(group);
    YInsets insets = getGroupInsets(group, graph);
    if (insets == null) {
      return boundingBox;
    }
    // Insets shrink the box on each side; e.g. a 100x60 box with all insets 10 becomes 80x40
    // offset by 10.
    return new YRectangle(boundingBox.x + insets.left, boundingBox.y + insets.top, boundingBox.width - insets.left - insets.right, boundingBox.height
        - insets.top - insets.bottom);
  }

  /**
   * Returns the intersection of the inner rectangles of the group holders of the bundle edges, or
   * null when the bundle is selected, there is no map, or no edge has a holder.
   */
  private static YRectangle getBoundingRectangle(final EdgeBundle bundle, final LayoutGraph graph, final DataProvider groupHolders) {
    if (bundle.isSelected() || groupHolders == null ) {
      return null;
    }
    double minX = -Double.MAX_VALUE;
    double maxX = Double.MAX_VALUE;
    double minY = -Double.MAX_VALUE;
    double maxY = Double.MAX_VALUE;
    for (EdgeCursor ec = bundle.getEdges().edges(); ec.ok(); ec.next()) {
      EdgeGroupHolder groupHolder = (EdgeGroupHolder) groupHolders.get(ec.edge());
      if (groupHolder != null) {
        YRectangle rect = getInsetRectangle(groupHolder.getNode(), graph);
        minX = Math.max(minX, rect.getX());
        minY = Math.max(minY, rect.getY());
        // intersect with the inner area of the group node
        maxX = Math.min(maxX, rect.getX() + rect.getWidth());
        maxY = Math.min(maxY, rect.getY() + rect.getHeight());
      }
    }
    // minX moves off its initial value only when at least one holder was found; an empty
    // intersection gives a negative width or height.
    if (minX > -Double.MAX_VALUE) {
      return new YRectangle(minX, minY, maxX - minX, maxY - minY);
    }
    return null;
  }

  private static void updateRoutingPoints(final BundleManager bundles, final EdgeBundle bundle, final List route) {
    int i = 0;
    // The counter i is advanced for every edge but is never read.
    for (EdgeCursor ec = bundle.getEdges().edges(); ec.ok(); ec.next(), ++i) {
      Edge edge = ec.edge();
      if (!bundles.isRoutable(edge)) {
        continue;
      }
      EdgeLayoutDescriptor descriptor = bundles.getDescriptor(edge);
      List points = descriptor.getIntermediateRoutingPoints();
      if (points != null && !points.isEmpty()) {
        YPoint[] orderedPoints = orderPoints(edge, bundle, points);
        List replayPoints = new ArrayList();
        if (edge.source() != bundle.getSource()) {
          // Edges not starting at the bundle source have their points reversed back to their own
          // direction, dropping the first route.size() points that the pivot route now covers;
          // e.g. 6 ordered points and a route of 3 keep indices 5,4,3.
          for (int e = orderedPoints.length - 1; e >= route.size(); replayPoints.add(orderedPoints[e--])) {
            // Do nothing.
          }
        } else {
          // Edges starting at the bundle source keep the points after the shared prefix; e.g. 6
          // ordered points and a route of 3 keep indices 3,4,5.
          for (int e = route.size(); e < orderedPoints.length; replayPoints.add(orderedPoints[e++]));
        }
        EdgeLayoutDescriptor layoutDesc = descriptor.createCopy();
        layoutDesc.setIntermediateRoutingPoints(replayPoints);
        bundles.setDescriptor(edge, layoutDesc);
      }
    }
  }

  private static List collectRoutingPoints(final EdgeBundle bundle, final RoutingPointSource pivotReference) {
    // determine route common to all bundle paths
    List referenceRoute = new ArrayList();
    for (EdgeCursor ec = bundle.getEdges().edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (!pivotReference.accepts(edge)) {
        continue;
      }
      List listPoints = pivotReference.getPoints(edge);
      // stop if an edge has no points
      if (listPoints == null || listPoints.isEmpty()) {
        referenceRoute.clear();
        break;
      }
      YPoint[] points = orderPoints(edge, bundle, listPoints);
      if (referenceRoute.isEmpty()) {
        for (int s = 0; s < points.length; referenceRoute.add(points[s++]));
      } else {
        for (int s = 0; s < referenceRoute.size(); ++s) {
          YPoint part = (YPoint) referenceRoute.get(s);
          // A null entry is a position already cut by an earlier edge and is skipped; a shorter
          // path than the common route also counts as a mismatch at the first index beyond its
          // end.
          if (part == null || (s <= points.length - 1 && isSamePoint(part, points[s]))) {
            continue;
          }
          // cut the common route at the first mismatching routing point
          for (int s1 = s; s1 < referenceRoute.size(); referenceRoute.set(s1++, null));
          break;
        }
      }
      // If even the first point differs there is no common route at all, so the search stops with
      // an empty result.
      if (!referenceRoute.isEmpty() && referenceRoute.get(0) == null) {
        referenceRoute.clear();
        break;
      }
    }
    if (!referenceRoute.isEmpty()) {
      for (Iterator it = referenceRoute.iterator(); it.hasNext();) {
        YPoint tp = (YPoint) it.next();
        if (tp == null) {
          it.remove();
        }
      }
    }
    return referenceRoute;
  }
  
  private static interface RoutingPointSource {
    List getPoints(Edge e);
    boolean accepts(Edge e);
  }
  
  private static class GroupPathSource implements RoutingPointSource {
    
    private final LayoutGraph graph;
    private final BundleManager config;

    GroupPathSource(final LayoutGraph graph, final BundleManager config) {
      this.graph = graph;
      this.config = config;
    }

    public List getPoints(Edge e) {
      return graph.getPathList(e);
    }

    public boolean accepts(Edge e) {
      return !config.isRoutable(e);
    }
    
  }

  private static class DescriptorPointSource implements RoutingPointSource {
    
    private final BundleManager config;

    DescriptorPointSource(final BundleManager config) {
      this.config = config;
    }

    public List getPoints(Edge e) {
      EdgeLayoutDescriptor desc = config.getDescriptor(e);
      return desc == null ? null : desc.getIntermediateRoutingPoints();
    }

    public boolean accepts(Edge e) {
      return true;
    }
    
  }


  /**
   * Reorders a path so index 0 is at the bundle node: source-flagged edges keep their order, other
   * edges are reversed; e.g. points [a,b,c] on a target-flagged edge become [c,b,a].
   */
  private static YPoint[] orderPoints(final Edge edge, final EdgeBundle bundle, final List points) {
    // orient the points from the bundle node on
    YPoint[] result = new YPoint[points.size()];
    boolean atSource = bundle.isSourceFlagged(edge);
    int i = atSource ? 0 : result.length - 1;
    for (Iterator it = points.iterator(); it.hasNext(); i = atSource ? i + 1 : i - 1) {
      result[i] = (YPoint) it.next();
    }
    return result;
  }

  private static byte getSideDirection(final YPoint p1, final YPoint p2) {
    // 1: north, 2: south, 4: east, 8: west
    if (Math.abs(p1.getY() - p2.getY()) < Math.abs(p1.getX() - p2.getX())) {
      return p1.getX() < p2.getX() ? (byte) 4 : (byte) 8;
    } else {
      return p1.getY() < p2.getY() ? (byte) 2 : (byte) 1;
    }
  }

  /**
   * Coordinates within 1e-6 of each other count as the same routing point.
   */
  private static boolean isSamePoint(final YPoint pa, final YPoint pb) {
    return Math.abs(pa.getX() - pb.getX()) < EPSILON && Math.abs(pa.getY() - pb.getY()) < EPSILON;
  }

  static HashMap collectEdgeGroups(LayoutGraph graph, BundleManager bundles) {
    // inspect every node for edge groups with more than one edge
    Node[] nodeArray = graph.getNodeArray();
    HashMap eligibleNodes = new HashMap();
    for (int i = 0; i < nodeArray.length; i++) {
      Node node = nodeArray[i];
      ArrayList eligibleEntries = new ArrayList();
      HashMap eligibleGroups = new HashMap();
      Set preGroups = new HashSet();
      // cluster edges according to the provided side keys
      for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next()) {
        Edge curEdge = ec.edge();
        Object curGroupKey = bundles.getSideKey(curEdge, true);
        if (curGroupKey == null) {
          continue;
        }
        // put the specified edge to the pre group belonging to its key
        if (!eligibleGroups.containsKey(curGroupKey)) {
          EdgeGroupEntry newEntry = new EdgeGroupEntry(curGroupKey);
          eligibleGroups.put(curGroupKey, newEntry);
          eligibleEntries.add(newEntry);
        } else {
          preGroups.add(curGroupKey);
        }
        EdgeGroupEntry groupEntry = (EdgeGroupEntry) eligibleGroups.get(curGroupKey);
        groupEntry.edges.add(curEdge);
      }
      for (EdgeCursor ec = node.inEdges(); ec.ok(); ec.next()) {
        Edge curEdge = ec.edge();
        Object curGroupKey = bundles.getSideKey(curEdge, false);
        if (curGroupKey == null) {
          continue;
        }
        // a self-loop with equal keys at both ends is added only once
        if (curEdge.isSelfLoop() && curGroupKey.equals(bundles.getSideKey(curEdge, true))) {
          preGroups.add(curGroupKey);
          continue;
        }
        // put the specified edge to the pre group belonging to its key
        if (!eligibleGroups.containsKey(curGroupKey)) {
          EdgeGroupEntry newEntry = new EdgeGroupEntry(curGroupKey);
          eligibleGroups.put(curGroupKey, newEntry);
          eligibleEntries.add(newEntry);
        } else {
          preGroups.add(curGroupKey);
        }
        EdgeGroupEntry groupEntry = (EdgeGroupEntry) eligibleGroups.get(curGroupKey);
        groupEntry.edges.add(curEdge);
      }
      // remove entries that contain just a single edge
      for (Iterator it = eligibleEntries.iterator(); it.hasNext();) {
        EdgeGroupEntry curEntry = (EdgeGroupEntry) it.next();
        if (!preGroups.contains(curEntry.key)) {
          it.remove();
        }
      }
      if (!eligibleEntries.isEmpty()) {
        eligibleNodes.put(node, eligibleEntries);
      }
    }
    return eligibleNodes;
  }

  /**
   * Assigns a common port candidate to the edges of each edge group or,
   * if there is none, creates bundles for them.
   *
   * @see #collectEdgeGroups
   */
  static void assignPortCandidates(LayoutGraph graph, EdgeRouter router, BundleManager bundles, EdgeMap groups, HashMap eligibleNodes, ArrayList createdBundles) {
    if (eligibleNodes.isEmpty()) {
      return;
    }
    final DataProvider cds = graph.getDataProvider(PortCandidateSet.NODE_DP_KEY);
    final PortCandidateAssigner assigner = new PortCandidateAssigner(router, cds);
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      ArrayList eligibleEntries = (ArrayList) eligibleNodes.get(node);
      if (eligibleEntries == null) {
        continue;
      }
      for (Iterator it = eligibleEntries.iterator(); it.hasNext();) {
        EdgeGroupEntry curEntry = (EdgeGroupEntry) it.next();
        Object groupKey = curEntry.key;
        EdgeList edges = curEntry.edges;
        // check if such a common port candidate can be assigned
        PortCandidate dp = assigner.assignCandidate(edges, node, graph, bundles, groupKey);
        if (dp != null) {
          // assign the candidate for every bundled edge
          List dps = new YList();
          dps.add(dp);
          for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            if (!bundles.isRoutable(edge)) {
              continue;
            }
            // atSource is true only when this node is the edge's source and the source key
            // matches; otherwise the candidate goes to the target end.
            boolean atSource = edge.source() == node && groupKey.equals(bundles.getSideKey(edge, true));
            bundles.setConstraint(edge, null, atSource);
            bundles.setCandidates(edge, dps, atSource);
            // A self-loop in the group at both ends receives the candidate at both ends.
            if (atSource && edge.target() == node && groupKey.equals(bundles.getSideKey(edge, false))) {
              bundles.setConstraint(edge, null, atSource);
              bundles.setCandidates(edge, dps, false);
            }
          }
          continue;
        }
        // separate the edges whose group holder is located at this node
        EdgeList unselected = new EdgeList();
        EdgeList selected = new EdgeList();
        for (EdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          EdgeGroupHolder groupHolder = groups != null ? (EdgeGroupHolder) groups.get(e) : null;
          if (groupHolder != null && groupHolder.getNode() == node) {
            selected.add(e);
          } else {
            unselected.add(e);
          }
        }
        // createBundle already needs a non-empty list; the size check leaves single-edge lists out
        // of createdBundles even though they were registered.
        EdgeBundle localBundle = createBundle(bundles, node, unselected, false, true, groupKey);
        if (localBundle != null && unselected.size() > 1) {
          createdBundles.add(localBundle);
        }
        // selected edges can form their own preselected bundle
        EdgeBundle globalBundle = createBundle(bundles, node, selected, true, true, groupKey);
        if (globalBundle != null && selected.size() > 1) {
          createdBundles.add(globalBundle);
        }
      }
    }
  }


  /**
   * Reroutes grouped edges at a common pivot.
   */
  static void routeBundles(LayoutGraph graph, Grouping grouping, EdgeRouter router, BundleManager bundles, EdgeMap groups, ArrayList createdBundles) {
    // nothing to do without bundles
    if (createdBundles.isEmpty()) {
      return;
    }
    PolylineObstacleHelper helper = new PolylineObstacleHelper(graph, grouping, router);
    for (Iterator it = createdBundles.iterator(); it.hasNext();) {
      EdgeBundle bundle = (EdgeBundle) it.next();
      routeBundle(graph, router, bundles, bundle, helper, groups);
    }
    helper.disposeExcludedNodes(graph);
  }

  private static EdgeBundle createBundle(final BundleManager bundles, 
      final Node node, final EdgeList entry, final boolean preset, final boolean routed, final Object key) {
    // Returns null for an empty list or when no edge is routable; otherwise the new bundle is also
    // registered in the manager.
    if (entry.isEmpty()) {
      return null;
    }
    // the bundle is only created if at least one of its edges is routable
    EdgeBundle bundle;
    boolean paired = false;
    for (EdgeCursor ec = entry.edges(); ec.ok(); ec.next()) {
      if (bundles.isRoutable(ec.edge())) {
        paired = true;
        break;
      }
    }
    if (paired) {
      bundle = new EdgeBundle(node, entry, preset, routed, key, bundles);
      bundles.registerBundle(bundle);
      return bundle;
    } else {
      return null;
    }
  }

  // //////////////////////////////////////////////////////////////////////////
  //
  // contraction
  //
  // //////////////////////////////////////////////////////////////////////////

  static void contractBundleNodes(final LayoutGraph graph, final BundleManager bundles) {
    if (!bundles.isEnabled()) {
      return;
    }
    for (Iterator it = bundles.getBundles().iterator(); it.hasNext();) {
      EdgeBundle bundle = (EdgeBundle) it.next();
      if (!bundle.hasPivot()) {
        continue;
      }
      Node node = bundle.getSource();
      Node pivot = bundle.getPivot();
      Edge pivotEdge = bundle.getPivotEdge();
      // reconnect edges to original group node
      YList pivotPath = graph.getPathList(pivotEdge);
      // Copies the edge list first because changeEdge below removes edges from the pivot while
      // iterating.
      for (EdgeCursor ec = new EdgeList(pivot.edges()).edges(); ec.ok(); ec.next()) {
        Edge edgeAtPivot = ec.edge();
        if (edgeAtPivot != pivotEdge) {
          YList fixedpath = graph.getPathList(edgeAtPivot);
          if (edgeAtPivot.source() == pivot) {
            // An edge leaving the pivot gets the pivot edge path followed by its own path, and is
            // attached back to the bundle node.
            YList actpath = new YList(pivotPath);
            actpath.splice(fixedpath);
            graph.changeEdge(edgeAtPivot, node, edgeAtPivot.target());
            graph.setPath(edgeAtPivot, actpath);
          } else {
            // An edge ending at the pivot gets its own path followed by the pivot edge path in
            // reverse, ending at the bundle node.
            ListCell cell = pivotPath.lastCell();
            for (; cell != null; cell = cell.pred()) {
              fixedpath.add(cell.getInfo());
            }
            graph.changeEdge(edgeAtPivot, edgeAtPivot.source(), node);
            graph.setPath(edgeAtPivot, fixedpath);
          }
        } 
      }
      // now all edges are attached to the real start node
      // just delete the inserted pivot
      graph.removeNode(pivot);
    }
  }

  private static class EdgeGroupEntry {
    Object key;
    EdgeList edges;
    
    EdgeGroupEntry(final Object key) {
      this.key = key;
      this.edges = new EdgeList();
    }
  }

}
