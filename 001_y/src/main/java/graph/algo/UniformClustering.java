/*
 * Rebalances an aggregation hierarchy so that each aggregation ends up with a number of children
 * between a minimum and a maximum degree. aggregate may run a base core first, copies the degrees,
 * data mode, polygon mode and time limit from the settings, and picks a search mode. runClustering
 * then works on a ClusterContext, a tree copy of the hierarchy under one root, and visits its
 * nodes from the deepest layer upward. Nodes with too few children absorb the children of pairs of
 * their child polygons through clusterList, mergePair and contractNode; in complete mode the pairs
 * are ranked by shared-edge counts from assignEdges and collectNeighbors. Nodes with too many
 * children are split into new fixed polygons by splitNode; afterwards fixed nodes with fewer than
 * two children are dropped and every input node's AggregationInfo is pointed at its new parent.
 */
package graph.algo;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.util.Comparators;
import y.util.Maps;

/**
 * Clustering core that splits nodes whose out-degree exceeds the
 * {@link #getMaxDegree() maximum degree} and merges the successors of nodes
 * whose out-degree is below the {@link #getMinDegree() minimum degree} into
 * polygons. The work is done on a copy of the aggregation hierarchy given by
 * the {@link AggregationInfo} of each node.
 * <p>
 * Two search modes are available: {@link #MODE_SIMPLE} and
 * {@link #MODE_COMPLETE}.
 * </p>
 */
class UniformClustering implements ClusteringCore
{
  /**
   * Constant rigor switch for a fast algorithm performing analysis on neighborhoods only.
   */
  static final byte MODE_SIMPLE = 0;

  /**
   * Constant rigor switch for a thorough algorithm that counts common neighbors on the entire graph.
   */
  static final byte MODE_COMPLETE = 1;

  /**
   * Either MODE_SIMPLE or MODE_COMPLETE; aggregate sets it per run, and only MODE_COMPLETE builds
   * the common-neighbor counts that pickBestPair and sortAndCluster use.
   */
  private byte mode;
  private int minDegree;
  private int maxDegree;

  /**
   * Only the value 2 has an effect in this class: it turns on the node-type bookkeeping through
   * ClusterContext data and values in splitNode, contractNode, removeTrivialNodes and
   * compatibleData.
   */
  private byte dataMode = 0;
  /**
   * Optional base core; aggregate runs it before this clustering, and accepts defers to it.
   */
  private ClusteringCore core;

  /**
   * Once aggregate has run, isWithinTimeLimit asks these settings for the remaining time instead
   * of comparing timeLimit with startTime; the field is never cleared.
   */
  private ClusterSettings currentSettings;


  /**
   * Set when the settings' polygon mode is 1; it disables the out-degree sort and the
   * common-neighbor analysis, so only clusterChain pairs nodes.
   */
  private boolean restricted;

  /**
   * Long.MAX_VALUE means no limit; isWithinTimeLimit then returns true without reading the clock.
   */
  private long timeLimit = Long.MAX_VALUE;
  /**
   * Set at the start of runClustering and only read by isWithinTimeLimit when no settings are
   * present.
   */
  private long startTime;
  /**
   * Fetched in runClustering before the ClusterContext is built, because ClusterContext.build
   * reads it to copy node types onto the cluster nodes.
   */
  private DataProvider nodeTypeProvider;

  /**
   * Wraps a base core; degrees, mode and data mode keep their defaults until aggregate copies them
   * from the settings.
   */
  UniformClustering(ClusteringCore baseCore)
  {
    this.core = baseCore;
  }

  /**
   * Without a base core, accepts returns true for any settings and aggregate goes straight to the
   * degree check.
   */
  UniformClustering(int minDegree, int maxDegree, byte mode)
  {
    this.minDegree = minDegree;
    this.maxDegree = maxDegree;
    this.mode = mode;
  }

  /**
   * Returns the time limit (soft) for the algorithm's execution in milliseconds.
   */
  public long getTimeLimit()
  {
    return timeLimit;
  }

  /**
   * Sets the time limit (soft) for the algorithm's execution in milliseconds.
   */
  public void setTimeLimit(long timeLimit)
  {
    this.timeLimit = timeLimit;
  }

  /**
   * Returns this algorithm's search mode.
   * @see #setMode(byte)
   */
  public byte getMode()
  {
    return mode;
  }

  /**
   * Sets the search mode, either {@link #MODE_SIMPLE} for a fast algorithm
   * that only searches node neighborhoods, or {@link #MODE_COMPLETE}
   * for a thorough algorithm.
   * @param mode exactly one of {@link #MODE_SIMPLE} or {@link #MODE_COMPLETE}
   */
  public void setMode(byte mode)
  {
    this.mode = mode;
  }

  /**
   * Returns the minimum degree of a node.
   * @see #setMinDegree(int)
   */
  public int getMinDegree()
  {
    return minDegree;
  }

  /**
   * Sets the minimum out-degree of a node.
   */
  public void setMinDegree(int minDegree)
  {
    this.minDegree = minDegree;
  }

  /**
   * Returns the maximum degree of a node.
   * @see #setMaxDegree(int)
   */
  public int getMaxDegree()
  {
    return maxDegree;
  }

  /**
   * Sets the maximum out-degree of a node.
   */
  public void setMaxDegree(int maxDegree)
  {
    this.maxDegree = maxDegree;
  }

  /**
   * Returns this algorithm's data mode.
   * @see #setDataMode(byte)
   */
  public byte getDataMode()
  {
    return dataMode;
  }

  /**
   * Sets the data mode as used by the algorithm.
   */
  public void setDataMode(byte dataMode)
  {
    this.dataMode = dataMode;
  }

  /**
   * Returns <code>true</code> if this algorithm only merges neighbors in list order.
   * @see #setRestricted(boolean)
   */
  public boolean isRestricted()
  {
    return restricted;
  }

  /**
   * Setting the restricted flag to <code>true</code> skips the common neighbor
   * analysis, so that neighbors are only merged in list order.
   * @param restricted <code>true</code> iff only chains of neighbors may be merged
   */
  public void setRestricted(boolean restricted)
  {
    this.restricted = restricted;
  }

  /**
   * True when there is no base core, otherwise whatever the base core answers.
   */
  public boolean accepts(ClusterSettings setting)
  {
    return core == null || core.accepts(setting);
  }

  /**
   * Always returns true. The base core's result gates the clustering. Clustering is skipped when
   * no node can violate the range: with a minimum of 1 or less no positive out-degree lies below
   * it, and in the tree copy no node has more children than the copy has non-root nodes, which is
   * at most the input node count.
   */
  public boolean aggregate(Graph graph, NodeMap polygons, ClusterSettings setting)
  {
    boolean b = true;
    if(core != null)
    {
      b = core.aggregate(graph, polygons, setting);
      if(AbortHandler.branchFlag)
      {
        b = true;
      }
    }
    if(b && (setting.getMinDegree() > 1 || setting.getMaxDegree() < graph.nodeCount()))
    {
      currentSettings = setting;
      this.setMinDegree(setting.getMinDegree());
      this.setMaxDegree(setting.getMaxDegree());
      this.setDataMode(setting.getDataMode());
      setRestricted(setting.getPolygonMode() == 1);
      long timeLimit = setting.getTimeLimit();
      this.setTimeLimit(timeLimit);
// If time is less than one second or the graph is very big, perform a 'fast'
// algorithm only taking into account neighbourhoods
      if((timeLimit >= 1000) && (!(graph.nodeCount() > 5000 && graph.edgeCount() > 5000)))
      {
        this.setMode(MODE_COMPLETE);
      } else
      {
        this.setMode(MODE_SIMPLE);
        if(AbortHandler.branchFlag)
        {
          this.setMode(MODE_COMPLETE);
        }
      }
      // polygons maps the input nodes to their AggregationInfo objects; runClustering changes
      // their parent aggregations in place.
      runClustering(graph, polygons);
    }
    return true;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("UniformClustering{");
    sb.append("core=").append(core);
    sb.append('}');
    return sb.toString();
  }

  /**
   * Uses the settings when present, else the field-based limit measured from startTime.
   */
  private boolean isWithinTimeLimit()
  {
    if(currentSettings != null)
    {
      return currentSettings.hasTimeLeft();
    }

    if(timeLimit == Long.MAX_VALUE)
    {
      return true;
    }
    return System.currentTimeMillis() - startTime < timeLimit;
  }

  /**
   * Degrees given in the wrong order are swapped for the run and swapped back on both exits. For
   * example, min 8 and max 3 run as the range 3 to 8 and are restored to 8 and 3 afterwards.
   */
  void runClustering(Graph graph, NodeMap polygons)
  {
    boolean hadWrongOrder = false;
    this.startTime = System.currentTimeMillis();

    this.nodeTypeProvider = graph.getDataProvider(NodeAggregation.NODE_TYPE_DPKEY);

// modifiable copy of the aggregation hierarchy in which polygon nodes can be created
    ClusterContext cg = new ClusterContext(graph, polygons, dataMode);

    Graph virtualGraph = cg.clusterGraph;

    if(this.minDegree > this.maxDegree)
    {
      swapDegrees();
      hadWrongOrder = true;
    }

    // Leaves early when the copy has fewer than three nodes, time is up, the range is unbounded (0
    // to Integer.MAX_VALUE), or no node has a positive out-degree outside the range.
    if(virtualGraph.nodeCount() < 3 || !isWithinTimeLimit() || (minDegree == 0 && maxDegree == Integer.MAX_VALUE) || !hasCandidateNode(virtualGraph))
    {
// nothing to cluster
      cg.dispose();
      if(hadWrongOrder)
      {
        swapDegrees();
      }
      return;
    }

// layers from the root, used to process the nodes from the deepest layer upwards
    NodeMap layers = Maps.createHashedNodeMap();
    NodeList rootList = new NodeList();
    rootList.add(cg.getRoot());
    // Bfs assigns each node its distance from the root. The negated LayerComparator then puts the
    // deepest nodes first, so a node's subtree is already rebalanced when the node itself is
    // visited.
    Bfs.getLayers(virtualGraph, rootList, layers);
    // The order is taken once; nodes created later by splitNode are not in it, and nodes removed
    // by mergePair are skipped through visitedPeakNodes.
    NodeList preOrdering = new NodeList(virtualGraph.nodes());
    preOrdering.sort(new LayerComparator(layers));

// common neighbor counts per node, only built in complete mode
    NodeMap counts = virtualGraph.createNodeMap();
    // Without this block counts stays empty, so every Neighborhood lookup returns null and
    // pickBestPair finds no pair.
    if(this.mode == MODE_COMPLETE && !restricted && isWithinTimeLimit())
    {
      // Maps each cluster node to the input edges assigned to it; inducedNeighborhoods is keyed by
      // input-graph edges and lists the cluster nodes that share each edge.
      final NodeMap adjacentSubgraphEdges = virtualGraph.createNodeMap();
      final EdgeMap inducedNeighborhoods = graph.createEdgeMap();
      assignEdges(graph, cg, adjacentSubgraphEdges, inducedNeighborhoods);
      collectNeighbors(virtualGraph, counts, adjacentSubgraphEdges, inducedNeighborhoods);
      virtualGraph.disposeNodeMap(adjacentSubgraphEdges);
      graph.disposeEdgeMap(inducedNeighborhoods);
    }
// nodes marked by this provider are protected from being merged
    DataProvider topLevelCheck = graph.getDataProvider(NodeAggregation.TOP_LEVEL_NODES_DPKEY);
    // Collects nodes created or moved by splitNode and nodes removed by mergePair, so the loop
    // does not visit them again.
    final HashSet visitedPeakNodes = new HashSet();
    // The loop stops when time runs out or AbortHandler.branchFlag is set.
    for(NodeCursor nc = preOrdering.nodes(); nc.ok() && isWithinTimeLimit() && !AbortHandler.branchFlag; nc.next())
    {
      final Node n = nc.node();
      if(visitedPeakNodes.contains(n))
      {
        continue; // skip nodes already handled
      }

      int degree = n.outDegree();
// too few children: merge the successors into polygons
      if(degree > 0 && degree < this.minDegree)
      {
        NodeList list = new NodeList(n.successors());
        NodeList polyList = new NodeList();
        for(NodeCursor nc2 = list.nodes(); nc2.ok(); nc2.next())
        {
          Node node = nc2.node();
          degree = node.outDegree();
          if(degree <= this.maxDegree && cg.isFixed(node) &&
              !isProtected(node, cg, topLevelCheck))
          {
            polyList.add(node);
          }
        }
        if(polyList.size() < 2)
        {
          continue;
        }
        // A node handled here is not also tested for splitting in the same pass.
        clusterList(virtualGraph, polyList, cg, counts, visitedPeakNodes);
        if(!AbortHandler.branchFlag)
        {
          continue;
        }
      }
      // Reads the current out-degree, which earlier steps may already have changed.
      if(n.outDegree() > this.maxDegree)
      {
// split peak nodes to reduce their size
        splitNode(virtualGraph, n, cg, topLevelCheck, visitedPeakNodes);
      }
    };

    virtualGraph.disposeNodeMap(counts);

// remove fixed nodes with less than two children
    removeTrivialNodes(virtualGraph, cg);

// write the resulting polygons back to the aggregation infos of the input graph
    for(NodeCursor nc = graph.nodes(); nc.ok() && !AbortHandler.branchFlag; nc.next())
    {
      final Node n = nc.node();
      final AggregationInfo info = (AggregationInfo)polygons.get(n);
      if(info != null)
      {
        Node poly = cg.getParent(cg.getCopy(n));
        if(poly != null)
        {
          final AggregationInfo nInfo = cg.getInfo(poly);
          info.setParentAggregation(nInfo);
        }
      }
    }

    cg.dispose();
    if(hadWrongOrder)
    {
      swapDegrees();
    }
  }

  /**
   * For every cluster node with an edge list, counts how many input edges it shares with each
   * other cluster node. For example, if edges e1 and e2 are both assigned to n and m, n's
   * Neighborhood holds m once in neighbors with a count of 2. visitedNeighbors keeps neighbors
   * free of duplicates while the counts keep growing.
   */
  private void collectNeighbors(Graph g, NodeMap counts, DataProvider adjacentSubgraphEdges, DataProvider inducedNeighborhoods)
  {
    for(NodeCursor nc = g.nodes(); nc.ok() && !AbortHandler.branchFlag; nc.next())
    {
      Node n = nc.node();
      EdgeList edges = (EdgeList)adjacentSubgraphEdges.get(n);
      if(edges != null)
      {
        Neighborhood nb = new Neighborhood(n);
        final HashSet visitedNeighbors = new HashSet();
        for(EdgeCursor ec = edges.edges(); ec.ok() && !AbortHandler.branchFlag; ec.next())
        {
          for(NodeCursor nc2 = ((NodeList)inducedNeighborhoods.get(ec.edge())).nodes(); nc2.ok() && !AbortHandler.branchFlag; nc2.next())
          {
            Node node = nc2.node();
            if(!n.equals(node))
            {
              if(visitedNeighbors.add(node))
              {
                nb.neighbors.add(node);
              }
              nb.counts.setInt(node, nb.counts.getInt(node) + 1);
            }
          }
        }
        counts.set(n, nb);
      }
    }
  }


  /**
   * Walks every fixed node, including polygons created during this run. A fixed node with one
   * child hands that child to its own parent before removal; a fixed node with no children is
   * simply removed.
   */
  private void removeTrivialNodes(Graph g, ClusterContext cg)
  {
    for(NodeCursor nc = cg.fixedNodes.nodes(); nc.ok() && !AbortHandler.branchFlag; nc.next())
    {
      Node t = nc.node();
      if(t.outDegree() < 2)
      {
        boolean isLeaf = true;
        // In data mode 2, a node whose type differs from its parent's value is kept, so that it
        // stays a separate cluster.
        if(dataMode == 2)
        {
// not interested in mixed type clusters
          Node poly = cg.getParent(t);
          Object value = poly == null ? null : cg.getValue(poly);
          if(value != null)
          {
            Object data = cg.getValue(t);
            isLeaf = (data == null || value.equals(data));
          }
        }

        if(isLeaf)
        {
          if(t.outDegree() == 1)
          {
            Node node = t.successors().node();
// move the single child of t to the parent of t
            Node parent = cg.getParent(t);
            if(parent != null)
            {
              g.changeEdge(t.getEdgeTo(node), parent, node);
              mergeInfo(node, parent, cg);
              if(dataMode == 2)
              {
// set node type info if not set.
                if(cg.getValue(parent) == null && cg.getValue(t) != null)
                {
                  cg.setValue(parent, cg.getValue(t));
                }
              }
            }
          }
          g.removeNode(t);
        }
      }
    }
  }

  /**
   * Dissolves t by moving all its children to t's parent, updating each child's AggregationInfo
   * parent. The out-edges are copied into an EdgeList first because changeEdge alters t's own edge
   * list during the iteration. The caller must remove t from the graph afterwards.
   */
  private void contractNode(Graph g, Node t, ClusterContext cg)
  {
    final Node parent = cg.getParent(t);
    for(EdgeCursor ec = new EdgeList(t.outEdges()).edges(); ec.ok(); ec.next())
    {
      final Edge edge = ec.edge();
      final Node target = edge.target();
      g.changeEdge(edge, parent, target);
      mergeInfo(target, parent, cg);
      if(AbortHandler.branchFlag)
      {
        break;
      }
    }
    // The parent's value is recomputed from scratch: the loop does not break, so the last
    // non-fixed successor that has data wins.
    cg.setValue(parent, null);

    boolean fixed = false;
    for(NodeCursor nc = parent.successors(); nc.ok() && !AbortHandler.branchFlag; nc.next())
    {
      fixed = cg.isFixed(nc.node());
      if(!fixed)
      {
        Object data = cg.getData(nc.node());
        if(data != null)
        {
          cg.setValue(parent, data);
        }
      }
    }
    fixed = cg.getInfo(t).fixed;
    if(fixed)
    {
      cg.fixedNodes.remove(t);
    }
  }

  /**
   * Replaces t's children with new fixed polygon nodes. target is the midpoint of the range and
   * amount is the number of children per polygon; only the first amount*target children go into
   * polygons attached to t directly. For example, with min 2, max 6 and 20 children, target is 4,
   * the group count is 5 and amount is 5, so t ends with four polygons of five children each.
   */
  private void splitNode(final Graph g, Node t, final ClusterContext cg, DataProvider topLevelCheck, HashSet visited)
  {
    final int degree = cg.outDegreeOf(t);
    int target = (int)((this.maxDegree + this.minDegree) * .5);
    int size = degree / target;
    if(size < this.minDegree || AbortHandler.branchFlag || size > this.maxDegree)
    {
      if(size < minDegree)
      {
        target = minDegree;
        if(AbortHandler.branchFlag)
        {
          target = maxDegree;
        }
      } else
      {
        target = maxDegree;
      }
    }
    int amount = Math.max(degree / target, minDegree);
    // Too many groups even at the adjusted target: groups shrink to maxDegree-1 children, and the
    // surplus goes into polygons nested below existing ones. For example, with min 2, max 4 and 40
    // children, target becomes 4, then 40/4 = 10 ≥ 4 gives target 3 and amount 3.
    if(degree / target >= this.maxDegree)
    {
      target = Math.max(target - 1, 1);
      amount = Math.max(maxDegree - 1, 1);
    }
    int idx = 0;
    Node current = null;

    AggregationInfo peakInfo = cg.getInfo(t);
    // get outgoing edges of node t, without protected successors
    EdgeList outEdges;
    // When the provider exists, protected successors that are not fixed are left out, so they stay
    // attached to t.
    if(topLevelCheck != null)
    {
      outEdges = new EdgeList();
      EdgeCursor ec = t.outEdges();
      while(ec.ok())
      {
        Edge e = ec.edge();
        Node succ = e.target();
        if(cg.isFixed(succ) || !isProtected(succ, cg, topLevelCheck))
        {
          outEdges.add(e);
        }
        ec.next();
        if(AbortHandler.branchFlag)
        {
          outEdges = new EdgeList(t.outEdges());
          break;
        }
      };
    } else
    {
      outEdges = new EdgeList(t.outEdges());
    }
    NodeList polyList = new NodeList();
    NodeList toAggregate = new NodeList();
    Node poly = null;
    // iterate over current successors of t
    for(EdgeCursor ec = outEdges.edges(); ec.ok(); ec.next())
    {
      Edge e = ec.edge();
      Node n = e.target();
      // A new polygon starts at every multiple of amount.
      if(current == null || idx % amount == 0)
      {
        // time to create a (new) 'polygon' node
        current = g.createNode();
        if(idx < (amount * target))
        {
          // the first polygon nodes are attached to t directly
          g.createEdge(t, current);
          // setInfo also sets the node's fixed flag from the info, so the polygon counts as fixed
          // in later checks.
          cg.setInfo(current, new AggregationInfo(peakInfo, true));
          polyList.add(current);
          if(idx == 0)
          {
            poly = current;
          }
        } else
        {
          // further polygon nodes are attached below an existing polygon node
          if(poly == null)
          {
            if(polyList.size() > 0)
            {
              poly = polyList.popNode();
            } else
            {
              polyList.addAll(toAggregate);
              toAggregate = new NodeList();
              poly = polyList.popNode();
            }
          }
          toAggregate.add(current);
          peakInfo = cg.getInfo(poly);
          g.createEdge(poly, current);
          cg.setInfo(current, new AggregationInfo(peakInfo, true));
        }

        // Registered as fixed so removeTrivialNodes can drop it if it keeps fewer than two
        // children, and marked visited so the main loop skips it.
        cg.fixedNodes.add(current);
        visited.add(current);
      }
      // Moves successor n from t to the current polygon and keeps n's AggregationInfo parent in
      // line with the new edge.
      g.removeEdge(e);
      g.createEdge(current, n);
      mergeInfo(n, current, cg);
      if(dataMode == 2 && nodeTypeProvider != null)
      {
        if(!cg.isFixed(n))
        {
          Object data = cg.getData(n);
          if(data != null)
          {
            cg.setValue(current, data);
          }
        }
      }
      if(idx >= (amount * target))
      {
        // Once the polygon used for nesting reaches maxDegree children, another one is taken from
        // polyList. If polyList is empty, the nested polygons become the next candidates.
        if(poly.outDegree() == this.maxDegree && !poly.equals(current) && polyList.size() > 0)
        {
          poly = polyList.popNode();
        } else if(polyList.size() == 0)
        {
          polyList = toAggregate;
        }
      }
      visited.add(n);
      idx++;
    };

    // t's children are now mostly new fixed polygons, so t's value is recomputed from its
    // remaining non-fixed successors; it stays null if none of them has data.
    if(dataMode == 2 && nodeTypeProvider != null)
    {
      Object label = cg.getValue(t);
      if(label != null)
      {
        cg.setValue(t, null);
        // take the node type of the first non-fixed successor that has one
        for(NodeCursor nc = t.successors(); nc.ok(); nc.next())
        {
          Node s = nc.node();
          if(!cg.isFixed(s))
          {
            Object data = cg.getData(s);
            if(data != null)
            {
              cg.setValue(t, data);
              if(!AbortHandler.branchFlag)
              {
                break;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Dissolves pairs from neighbors until fewer than two remain or no pair can be merged. Each
   * successful mergePair removes two entries. Sorting by ascending out-degree puts the smallest
   * subtrees first.
   */
  private void clusterList(Graph g, NodeList neighbors, ClusterContext cg, NodeMap counts, HashSet visited)
  {
    if(neighbors.size() > 2 && !this.restricted)
    {
      neighbors.sort(new OutDegreeComparator());
    }
    boolean stop = false;
    // Complete-mode ranking is only used when the mode allows it, the clustering is not restricted
    // and time remains; the flag is rechecked after each step.
    boolean chainsOnly = (this.restricted || mode != MODE_COMPLETE || !isWithinTimeLimit());
    while(!stop && neighbors.size() > 1)
    {
      if(neighbors.size() == 2)
      {
// we only have one choice!
        stop = mergePair(g, neighbors.firstNode(), neighbors.lastNode(), neighbors, cg, visited);
        if(!AbortHandler.branchFlag)
        {
          continue;
        }
      }

      if(chainsOnly)
      {
// merge the nodes in list order
        stop = clusterChain(g, neighbors, cg, visited);
        if(!AbortHandler.branchFlag)
        {
          continue;
        }
      }
      if(mode != MODE_COMPLETE)
      {
        continue;
      }
      // After the sort, the first node has the fewest children. If that is below minDegree, it
      // becomes the pivot that the others are ordered around.
      Node min = neighbors.firstNode().outDegree() < this.minDegree ? neighbors.firstNode() : null;
      if(min != null)
      {
// order the neighbors around the first node and merge them in that order
        stop = sortAndCluster(g, min, neighbors, counts, cg, visited);
      } else
      {
// build a list of neighbor nodes
        Neighborhood[] data = new Neighborhood[neighbors.size()];
        int idx = 0;
        for(NodeCursor nc = neighbors.nodes(); nc.ok(); nc.next(), idx++)
        {
          data[idx] = (Neighborhood)counts.get(nc.node());
          if(AbortHandler.branchFlag)
          {
            break;
          }
        }
// find the two nodes which share the most neighbours with each
// other,
        NodeList next = pickBestPair(data, cg, new HashSet(neighbors));
// and merge those two
        stop = (next.size() == 0) || mergePair(g, next.firstNode(), next.lastNode(), neighbors, cg, visited);
      }
      chainsOnly = !isWithinTimeLimit();
      if(AbortHandler.branchFlag)
      {
        break;
      }
    }
  }

  /**
   * Polygon nodes created in the copy have no original node and are never protected; a null
   * provider protects nothing.
   */
  private boolean isProtected(Node orig, ClusterContext cg, DataProvider topLevelCheck)
  {
    if(topLevelCheck == null)
    {
      return false;
    }
    orig = cg.getOriginal(orig);
    return orig != null && topLevelCheck.getBool(orig);
  }

  /**
   * True as soon as any node has a positive out-degree outside the range. Nodes without children
   * never count.
   */
  private boolean hasCandidateNode(Graph g)
  {
    for(NodeCursor nc = g.nodes(); nc.ok(); nc.next())
    {
      int degree = nc.node().outDegree();
      if(AbortHandler.branchFlag)
      {
        return (degree & 1) != 0;
      }
      if(degree > 0 && (degree > maxDegree || degree < minDegree))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * The AggregationInfo objects of input-node copies are the same objects stored in the polygons
   * map, so this changes the input hierarchy directly; nodes without an info are skipped.
   */
  private void mergeInfo(Node n, Node parent, ClusterContext cg)
  {
    final AggregationInfo nInfo = cg.getInfo(n);
    if(nInfo != null)
    {
      nInfo.setParentAggregation(cg.getInfo(parent));
    }
  }

  /**
   * Returns the pair with the largest shared-edge count among pairs whose two nodes are both in
   * toCluster and pass canMerge. Ties keep the first pair found; the list is empty when none
   * qualifies.
   */
  private NodeList pickBestPair(Neighborhood[] data, ClusterContext cg, final HashSet toCluster)
  {
    NodeList pref = new NodeList();
    Node a = null;
    Node b = null;
    final int min = Integer.MIN_VALUE;
    int preference = min;
    for(int i = 0; i < data.length; i++)
    {
      Neighborhood peak = data[i];
      if(AbortHandler.branchFlag)
      {
        return pref;
      }
      if(peak != null)
      {
        Node m = peak.node;
        for(NodeCursor nc = peak.neighbors.nodes(); nc.ok(); nc.next())
        {
          final Node n = nc.node();
          if(toCluster.contains(n))
          {
            int shared = peak.counts.getInt(n);
            if(preference < shared)
            {
              if(canMerge(m, n, cg))
              {
                preference = Math.max(preference, shared);
                a = m;
                b = n;
              }
            }
          }
          if(AbortHandler.branchFlag)
          {
            break;
          }
        };
      }

      if(AbortHandler.branchFlag)
      {
        break;
      }
    }

    if(a != null && b != null)
    {
      pref.add(a);
      pref.add(b);
    }

    return pref;
  }

  /**
   * Checks the parent's out-degree after both nodes are dissolved: it loses a and b and gains
   * their children. For example, a parent with 3 children, a with 2 and b with 3 gives 2 + 3 + 1 =
   * 6, which passes for maxDegree 6.
   */
  private boolean canMerge(Node a, Node b, ClusterContext ctx)
  {
    Node pa = ctx.getParent(a);
    return ctx.outDegreeOf(a) + ctx.outDegreeOf(b) + (ctx.outDegreeOf(pa) - 2) <= this.maxDegree && compatibleData(a, b, ctx);
  }

  /**
   * Only restricts anything in data mode 2 with a node-type provider. Each side's type is its data
   * if present, otherwise its value, and a node whose data and value disagree is rejected. Two
   * typeless nodes are compatible, and two differing types are not. Otherwise the pair is accepted
   * if a's parent has no value or one of the types matches it.
   */
  private boolean compatibleData(Node a, Node b, ClusterContext cg)
  {
    if(dataMode == 2 && nodeTypeProvider != null)
    {
      Object left = cg.getData(a);
      Object lValue = cg.getValue(a);
      if(left != null && lValue != null)
      {
        if(!lValue.equals(left))
        {
          return false;
        }
      } else
      {
        left = left == null ? lValue : left;
      }

      if(AbortHandler.branchFlag)
      {
        return false;
      }
      Object right = cg.getData(b);
      Object rValue = cg.getValue(b);
      if(right != null && rValue != null)
      {
        if(!rValue.equals(right))
        {
          return false;
        }
      } else
      {
        right = right == null ? rValue : right;
      }

      if(AbortHandler.branchFlag)
      {
        return false;
      }

      if(left == null && right == null)
      {
        return true;
      }

      if(left != null && right != null && !left.equals(right))
      {
        return false;
      }
      Object value = cg.getValue(cg.getParent(a));
      return value == null || (left != null && left.equals(value)) || (right != null && right.equals(value));
    }
    return true;
  }


  /**
   * Pairs the first node with the last one, then with earlier ones, and merges the first pair
   * whose merged parent degree fits maxDegree. It returns true (stop) when no partner fits. All
   * nodes share a parent, so nodes[0]'s parent is used for each check. For example, with child
   * counts [2, 3, 5], a parent of 3 and max 6, 2+5+1 = 8 fails and 2+3+1 = 6 merges.
   */
  private boolean clusterChain(Graph g, NodeList neighbors, ClusterContext cg, HashSet visited)
  {
    Node[] nodes = neighbors.toNodeArray();
// simply build polygons by filling with neighbors.
    for(int i = 0, j = nodes.length - 1; i < j; j--)
    {
      Node mA = nodes[i];
      Node mB = nodes[j];
      Node p = cg.getParent(nodes[0]);

      int degree = cg.outDegreeOf(mA) + cg.outDegreeOf(mB) + (cg.outDegreeOf(p) - 2);
      if(AbortHandler.branchFlag)
      {
        return (degree & 1) != 0;
      }

      if(degree <= this.maxDegree)
      {
        return mergePair(g, mA, mB, neighbors, cg, visited);
      }
    };

    return true;
  }

  /**
   * Weights each neighbor by the number of edges it shares with min, puts min first and the rest
   * in descending weight, then lets clusterChain pair min with candidates starting from the end of
   * that order.
   */
  private boolean sortAndCluster(Graph g, Node min, NodeList neighbors, NodeMap common, ClusterContext cg, HashSet visited)
  {
    NodeMap weights = Maps.createHashedNodeMap();
    for(NodeCursor nc = neighbors.nodes(); nc.ok() && !AbortHandler.branchFlag; nc.next())
    {
      Node n = nc.node();
      Neighborhood temp = (Neighborhood)common.get(n);
      if(AbortHandler.branchFlag)
      {
        break;
      }
      if(temp != null)
      {
        weights.setInt(n, temp.counts.getInt(min));
      }
    }

    neighbors.sort(new PivotComparator(min, weights));
    return clusterChain(g, neighbors, cg, visited);
  }

  /**
   * Returns false after a successful merge so the caller keeps going, and true when the pair
   * cannot be merged. Both nodes are contracted before either is removed, because contractNode
   * needs each node's in-edge to find the parent.
   */
  private boolean mergePair(Graph g, Node mA, Node mB, NodeList neighbors, ClusterContext cg, HashSet visited)
  {
    if(canMerge(mA, mB, cg))
    {
      contractNode(g, mA, cg);
      contractNode(g, mB, cg);
      neighbors.remove(mA);
      neighbors.remove(mB);
      visited.add(mA);
      visited.add(mB);
      g.removeNode(mA);
      g.removeNode(mB);
// successfully merged a pair
      return false;
    }
// stop, pair left cannot be merged
    return true;
  }

  /**
   * For each input edge, takes the aggregation parents of its endpoint copies and finds their
   * lowest common node. The edge is assigned to every node on either parent chain below that node,
   * and the edge's induced list records those nodes. When both parents are the same node, the
   * lowest common node is that node itself, so the edge is assigned nowhere.
   */
  private static void assignEdges(Graph g, ClusterContext cg, NodeMap adjacentSubgraphEdges, EdgeMap inducedNeighborhoods)
  {
    Graph clusterGraph = cg.clusterGraph;
    NodeMap cNodeEdgeSet = clusterGraph.createNodeMap();
    for(NodeCursor nc = clusterGraph.nodes(); nc.ok() && !AbortHandler.branchFlag; nc.next())
    {
      Node n = nc.node();
      Object e = adjacentSubgraphEdges.get(n);
      if(e == null)
      {
        // Every cluster node gets an empty edge list and an empty duplicate-check set, because
        // collectEdge casts and uses both without null checks.
        adjacentSubgraphEdges.set(n, new EdgeList());
        cNodeEdgeSet.set(n, new HashSet());
      }
      if(AbortHandler.branchFlag)
      {
        break;
      }
    };

    for(EdgeCursor ec = g.edges(); ec.ok() && !AbortHandler.branchFlag; ec.next())
    {
      inducedNeighborhoods.set(ec.edge(), new NodeList());
    };
    for(EdgeCursor ec = g.edges(); ec.ok(); ec.next())
    {
      Edge e = ec.edge();
      Node s = cg.getCopy(e.source());
      Node t = cg.getCopy(e.target());
      s = cg.getParent(s);
      t = cg.getParent(t);

      if(AbortHandler.branchFlag)
      {
        return;
      }
      if(s != null && t != null)
      {
        // assign the edge to all nodes on both chains below the lowest common node
        Node lowestcommon = cg.findCommon(s, t);
        collectEdge(e, cg.getChain(s), lowestcommon, adjacentSubgraphEdges, cNodeEdgeSet, inducedNeighborhoods);
        if(!s.equals(t))
        {
          collectEdge(e, cg.getChain(t), lowestcommon, adjacentSubgraphEdges, cNodeEdgeSet, inducedNeighborhoods);
        }
      }
    };
    clusterGraph.disposeNodeMap(cNodeEdgeSet);
  }

  /**
   * Walks the chain from the node upward and stops at lowestcommon. If lowestcommon is not on the
   * chain, the whole chain up to the root is covered. The set keeps an edge from being listed
   * twice for the same node.
   */
  private static void collectEdge(Edge e, NodeList nodeList, Node lowestcommon, NodeMap adjacentSubgraphEdges, NodeMap cNodeEdgeSet, EdgeMap inducedNeighborhoods)
  {
    for(NodeCursor nc = nodeList.nodes(); nc.ok() && !AbortHandler.branchFlag; nc.next())
    {
      Node c = nc.node();
      if(c.equals(lowestcommon))
      {
        break;
      }
      HashSet edgeSet = (HashSet)cNodeEdgeSet.get(c);
      if(edgeSet.add(e))
      {
        ((EdgeList)adjacentSubgraphEdges.get(c)).add(e);
      }
      ((NodeList)inducedNeighborhoods.get(e)).add(c);
      if(AbortHandler.branchFlag)
      {
        break;
      }
    };
  }

  /**
   * Called once before and once after a run when min exceeds max, so the caller's values are
   * restored.
   */
  private void swapDegrees()
  {
    int tmp = this.minDegree;
    this.minDegree = this.maxDegree;
    this.maxDegree = tmp;
  }

  /* ------------------------------------------------------------- */
  /* Internal classes                                              */
  /* ------------------------------------------------------------- */

  private static class Neighborhood
  {
    /**
     * The cluster node whose neighborhood this is.
     */
    private Node node;

    /**
     * Distinct cluster nodes that share at least one input edge with node; counts holds how many
     * edges each of them shares with it.
     */
    private NodeList neighbors;
    private NodeMap counts;

    public Neighborhood(Node n)
    {
      this.node = n;
      this.neighbors = new NodeList();
      this.counts = Maps.createHashedNodeMap();
    }
  }

  private static class OutDegreeComparator implements Comparator
  {
    /**
     * Ascending out-degree, so nodes with fewer children come first.
     */
    public int compare(Object a, Object b)
    {
      return Comparators.compare(((Node)a).outDegree(), ((Node)b).outDegree());
    }
  }

  private static class LayerComparator implements Comparator
  {
    private final NodeMap layers;

    LayerComparator(NodeMap layerMapping)
    {
      super();
      this.layers = layerMapping;
    }

    /**
     * Negated so that larger layer numbers, that is nodes farther from the root, sort first.
     */
    public int compare(Object a, Object b)
    {
      return -Comparators.compare(layers.getInt(a), layers.getInt(b));
    }
  }

  /**
   * Copy of the aggregation hierarchy of the input graph in which polygon
   * nodes can be created. Keeps track of the original nodes and the
   * aggregation infos of all nodes.
   */
  private class ClusterContext
  {
    /**
     * Tree copy of the hierarchy: one node per input node, one polygon per AggregationInfo that
     * belongs to no input node, and an artificial root unless it has a single child. Edges point
     * from parent to child.
     */
    private final Graph sourceGraph;
// graph that allows the creation of polygons
    private final Graph clusterGraph;

// 'fixed' nodes of clusterGraph
    private final NodeList fixedNodes;
    /**
     * Input node to AggregationInfo; filled in build and only disposed afterwards.
     */
    private final NodeMap infos;
    /**
     * Input node to its copy in clusterGraph; read by getCopy.
     */
    private final NodeMap toCopy;

// AggregationInfo objects in clusterGraph
    private final NodeMap nodeInfo;
    /**
     * AggregationInfo to the cluster node that stands for it, either an input node's copy or a
     * created polygon.
     */
    private final HashMap infoToNode;

// maps cluster nodes to their real presentations in sourceGraph
    private final NodeMap toOriginal;

// maps clusterGraph nodes to a chain self->parent->...->root
    private final NodeMap chains;

// 'fixed' flags of the nodes in clusterGraph
    private final NodeMap fixedFlags;

    /**
     * data holds the node type read from nodeTypeProvider for copies of input nodes; values holds
     * the type derived for aggregation nodes from their children.
     */
    private final NodeMap data;
    private final NodeMap values;

    // data mode of the clustering
    private final byte dataMode;

    private Node root;

    /**
     * build runs in the constructor and reads the outer nodeTypeProvider, so that field must be
     * set before construction.
     */
    ClusterContext(Graph input, DataProvider polygons, byte dataMode)
    {
      this.sourceGraph = input;
      this.toCopy = input.createNodeMap();
      this.infos = input.createNodeMap();
      this.clusterGraph = new Graph();
      this.toOriginal = clusterGraph.createNodeMap();
      this.fixedNodes = new NodeList();

      this.nodeInfo = clusterGraph.createNodeMap();
      this.infoToNode = new HashMap();
      this.chains = clusterGraph.createNodeMap();

      this.dataMode = dataMode;
      this.data = clusterGraph.createNodeMap();
      this.values = clusterGraph.createNodeMap();
      this.fixedFlags = clusterGraph.createNodeMap();
      build(input, polygons);
    }

    /**
     * The first pass creates one copy per input node. The second pass links each copy up its chain
     * of parent aggregations, creating a polygon for an AggregationInfo that has no node yet. It
     * stops at the first ancestor that is already linked and attaches below that ancestor's node;
     * a chain that reaches the top is attached to the root.
     */
    private void build(Graph input, DataProvider polygons)
    {
      if(input.nodeCount() == 0)
      {
        return;
      }

// artificial root above all top level aggregations
      Node root = clusterGraph.createNode();
      AggregationInfo topLevel = new AggregationInfo(null, true);
      nodeInfo.set(root, topLevel);
      fixedFlags.setBool(root, true);
      fixedNodes.add(root);
      for(NodeCursor nc = input.nodes(); nc.ok(); nc.next())
      {
        final Node ref = nc.node();
        AggregationInfo info = (AggregationInfo)polygons.get(ref);
        infos.set(ref, info);
        final Node copy = clusterGraph.createNode();
        toCopy.set(ref, copy);
        toOriginal.set(copy, ref);
        if(info != null && info.fixed)
        {
          fixedNodes.add(copy);
          fixedFlags.setBool(copy, true);
        }
        infoToNode.put(info, copy);
        nodeInfo.set(copy, info);
        if(AbortHandler.branchFlag)
        {
          break;
        }
      }

// link every copy to the nodes of its parent aggregations
      Node parent;
      Node child;
      HashSet visitedParents = new HashSet();
      for(NodeCursor nc = input.nodes(); nc.ok(); nc.next())
      {
        final Node ref = nc.node();
        final AggregationInfo info = (AggregationInfo)polygons.get(ref);
        // A node whose own info was already reached as someone's ancestor is already linked and is
        // skipped; nodes with a null info are always attached to the root.
        boolean added = info == null || visitedParents.add(info);
        if(AbortHandler.branchFlag)
        {
          break;
        }
        if(added)
        {
          child = (Node)toCopy.get(ref);
          if(info == null)
          {
            clusterGraph.createEdge(root, child);
            continue;
          }

          final AggregationInfo child_info = info.getParentAggregation();
          if(child_info == null)
          {
            clusterGraph.createEdge(root, child);
            continue;
          }
          AggregationInfo current_info = child_info;
          while(current_info != null)
          {
            if(!visitedParents.add(current_info))
            {
// parent aggregation already linked, attach below its node
              clusterGraph.createEdge((Node)infoToNode.get(current_info), child);
              break;
            }
            parent = (Node)infoToNode.get(current_info);
            // An ancestor info that belongs to no input node gets a new polygon node, flagged
            // fixed when the info is fixed.
            if(parent == null || !clusterGraph.contains(parent))
            {
// create new polygon
              parent = clusterGraph.createNode();
              if(current_info.fixed)
              {
                fixedNodes.add(parent);
                fixedFlags.setBool(parent, true);
              }
              infoToNode.put(current_info, parent);
              nodeInfo.set(parent, current_info);
            }
            clusterGraph.createEdge(parent, child);
            current_info = current_info.getParentAggregation();
            child = parent;
            if(current_info == null)
            {
              clusterGraph.createEdge(root, child);
            }
          }
        }
      }

      if(root.outDegree() == 1)
      {
// drop the artificial root if it has a single child
        Node tmp = root;
        root = root.firstOutEdge().target();
        clusterGraph.removeNode(tmp);
        fixedNodes.remove(tmp);
      }
      this.root = root;
      for(NodeCursor nc = clusterGraph.nodes(); nc.ok(); nc.next())
      {
        // Chains run from the node itself up to the root and are built once here; they are only
        // read by assignEdges, before any node is moved.
        chains.set(nc.node(), buildChain(nc.node()));
        if(AbortHandler.branchFlag)
        {
          return;
        }
      };
      if(dataMode == 2 && nodeTypeProvider != null)
      {
        // depth-first from the root: store the node type of the original
        // node on each copy
        final NodeList toProcess = new NodeList(root);
        final NodeList empty = new NodeList();
        while(!toProcess.isEmpty())
        {
          Node n = toProcess.popNode();
          empty.push(n);
          for(EdgeCursor ec = n.outEdges(); ec.ok(); ec.next())
          {
            Node next = ec.edge().target();
            toProcess.push(next);
            Node original = (Node)toOriginal.get(next);
            if(original != null)
            {
              setData(next, nodeTypeProvider.get(original));
            }
          }
        }
        // in reverse order: a node takes the node type of its first
        // non-fixed child that has one
        for(NodeCursor nc = empty.nodes(); nc.ok(); nc.next())
        {
          Node n = nc.node();
          for(EdgeCursor ec = n.outEdges(); ec.ok(); ec.next())
          {
            Node next = ec.edge().target();
            boolean fixed = ((AggregationInfo)nodeInfo.get(next)).fixed;
            if(!fixed)
            {
              Object data = this.data.get(next);
              if(data != null)
              {
                setValue(n, data);
                break;
              }
            }
          }
        }
      }
    }

    /**
     * Plain out-degree in clusterGraph; the callers compute degrees only through this method.
     */
    int outDegreeOf(Node m)
    {
      return m.outDegree();
    }

    public Object getData(Node node)
    {
      return data.get(node);
    }

    public void setData(Node node, Object value)
    {
      data.set(node, value);
    }

    public Object getValue(Node node)
    {
      return values.get(node);
    }

    public void setValue(Node node, Object value)
    {
      values.set(node, value);
    }

    public Node getRoot()
    {
      return root;
    }

    public boolean isFixed(Node node)
    {
      return fixedFlags.getBool(node);
    }

    /**
     * Returns the first node of s's chain that also lies on t's chain, which is the lowest node
     * shared by both. When either chain has length one, that single node is returned. For s equal
     * to t the result is s itself.
     */
    private Node findCommon(Node s, Node t)
    {
      Node lowestcommon = null;
      NodeList seq2 = getChain(s);
      NodeList seq1 = getChain(t);

      if(seq2.size() == 1)
      {
        lowestcommon = seq2.firstNode();
      } else if(seq1.size() == 1)
      {
        lowestcommon = seq1.firstNode();
      } else
      {
        HashSet commonNodes = new HashSet(seq1);
        for(NodeCursor nc = seq2.nodes(); nc.ok(); nc.next())
        {
          final Node n = nc.node();
          if(commonNodes.contains(n))
          {
            lowestcommon = n;
            break;
          }
        };
      }
      return lowestcommon;
    }

    NodeList getChain(Node m)
    {
      return (NodeList)chains.get(m);
    }


    private NodeList buildChain(Node n)
    {
      NodeList chain = new NodeList();
      chain.add(n);
      Node parent = getParent(n);
      for(; parent != null; parent = getParent(parent))
      {
        if(AbortHandler.branchFlag)
        {
          break;
        }
        chain.add(parent);
      }

      return chain;
    }

    /**
     * clusterGraph is a tree, so a node has at most one in-edge; the root, or a node whose in-edge
     * was removed, gives null.
     */
    Node getParent(Node m)
    {
      Edge in = m.firstInEdge();
      return in != null ? in.opposite(m) : null;
    }

    private Node getOriginal(Node orig)
    {
      return (Node)toOriginal.get(orig);
    }

    /**
     * Throws IllegalStateException for an input node that has no copy.
     */
    private Node getCopy(Node orig)
    {
      Node copy = (Node)toCopy.get(orig);
      if(copy == null)
      {
        throw new IllegalStateException();
      }
      return (copy);
    }

    AggregationInfo getInfo(Node n)
    {
      return (AggregationInfo)nodeInfo.get(n);
    }

    /**
     * Keeps fixedFlags in step with the info, so isFixed agrees with the info's fixed field.
     */
    void setInfo(Node n, AggregationInfo info)
    {
      nodeInfo.set(n, info);
      fixedFlags.setBool(n, info.fixed);
    }

    /**
     * Releases the node maps created in the constructor, on both the input graph and clusterGraph.
     */
    public void dispose()
    {
      sourceGraph.disposeNodeMap(toCopy);
      sourceGraph.disposeNodeMap(infos);
      clusterGraph.disposeNodeMap(toOriginal);

      clusterGraph.disposeNodeMap(nodeInfo);
      clusterGraph.disposeNodeMap(chains);
      clusterGraph.disposeNodeMap(data);
      clusterGraph.disposeNodeMap(values);
      clusterGraph.disposeNodeMap(fixedFlags);
    }
  }


  static class PivotComparator implements Comparator
  {
    private Node pivot;
    private NodeMap weights;

    public PivotComparator(Node pivot, NodeMap weights)
    {
      super();
      this.pivot = pivot;
      this.weights = weights;
    }

    /**
     * The pivot sorts before every other node. The rest sort by descending weight, and nodes
     * without a weight read as 0 from the hashed map.
     */
    public int compare(Object a, Object b)
    {
      Node n1 = (Node)a;
      Node n2 = (Node)b;
      if(n1.equals(pivot))
      {
        return -1;
      }
      if(n2.equals(pivot))
      {
        return 1;
      }
      int w1 = weights.getInt(n1);
      int w2 = weights.getInt(n2);
      return -Comparators.compare(w1, w2);
    }
  }
}
