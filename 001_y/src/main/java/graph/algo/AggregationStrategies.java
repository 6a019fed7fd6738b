package graph.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YPoint;
import y.util.Comparators;
import y.util.DataProviderAdapter;
import y.util.Maps;

/**
 * The different clustering algorithms factored into classes and exposed as
 * static fields.
 */
class AggregationStrategies {

  /**
   * All members are static, so no instances are created.
   */
  private AggregationStrategies() {
  }

  /**
   * The strategy that uses a priority based clustering algorithm
   */
  static final ClusteringCore PRIORITY_BASED =
      new ClusteringWrapper(
          new SeparateTypeAggregation(
              new UniformClustering(
                  new TopNodesStrategy(new PriorityBasedStrategy(),
                      TopNodesStrategy.MODE_CONDITIONAL)
                  ),
              true
          )
      );

  /**
   * The strategy that uses the page ranks to preselect top level nodes
   */
  static final ClusteringCore PAGE_RANK_TOP =
      new ClusteringWrapper(
          new SeparateTypeAggregation(
              new ReplaceInnerOrigNodes(
                  new UniformClustering(
                      new TopNodesStrategy(
                          new SubStrategy(
                              new PriorityBasedStrategy()
                          ), TopNodesStrategy.MODE_PAGE_RANK
                      )
                  )
              ),
              true
          )
      );

  /**
   * The strategy that uses a Louvain algorithm
   */
  static final ClusteringCore LOUVAIN =
      new ClusteringWrapper(
          new SeparateTypeAggregation(
              new UniformClustering(
                  new PartlySeparateTypeAggregation(
                      new SubStrategy(
                          new LouvainStrategy()
                      )
                  )
              )
          )
      );

  /**
   * The strategy that uses a label propagation algorithm
   */
  static final ClusteringCore LABEL_PROPAGATION =
      new ClusteringWrapper(
          new SeparateTypeAggregation(
              new UniformClustering(
                  new PartlySeparateTypeAggregation(
                      new SubStrategy(
                          new LabelPropagationStrategy()
                      )
                  )
              )
          )
      );

  /**
   * The strategy that uses an edge betweenness algorithm
   */
  static final ClusteringCore EDGE_BETWEENNESS =
      new ClusteringWrapper(
          new SeparateTypeAggregation(
              new UniformClustering(
                  new PartlySeparateTypeAggregation(
                      new SubStrategy(
                          new EdgeBetweennessStrategy()
                      )
                  )
              )
          )
      );

  /**
   * The strategy that uses a hierarchical clustering algorithm for 2D graphs
   */
  static final ClusteringCore HIERARCHICAL =
      new ClusteringWrapper(
          new SeparateTypeAggregation(
              new UniformClustering(
                  new PartlySeparateTypeAggregation(
                      new HierarchicalStrategy()
                  )
              )
          )
      );


  /**
   * The strategy that uses a k means clustering algorithm for 2D graphs
   */
  static final ClusteringCore KMEANS =
      new ClusteringWrapper(
          new SeparateTypeAggregation(
              new UniformClustering(
                  new PartlySeparateTypeAggregation(
                      new ReplaceInnerOrigNodes(
                          new KMeansStrategy()
                      )
                  )
              )
          )
      );


  /**
   * The list of all previously declared algorithm strategies
   */
  static List getStrategies() {
    // A new list is built on each call, while the strategy instances in it are shared.
    final List ret = new ArrayList();
    ret.add(AggregationStrategies.PAGE_RANK_TOP);
    ret.add(AggregationStrategies.LOUVAIN);
    ret.add(AggregationStrategies.PRIORITY_BASED);
    ret.add(AggregationStrategies.LABEL_PROPAGATION);
    ret.add(AggregationStrategies.EDGE_BETWEENNESS);
    ret.add(AggregationStrategies.HIERARCHICAL);
    ret.add(AggregationStrategies.KMEANS);
    return ret;
  }

  /**
   * Checks whether all edges have types without inherent direction
   * @param graph graph structure with the edge dependencies
   * @param eType a map which assigns 0 to bidirectional and a non-zero value
   * (e.g. 1) to directed edges
   * @return boolean that is true iff all edges have types which do not have
   * any inherent direction
   */
  private static boolean allEdgeValuesZero(final Graph graph,
      final DataProvider eType) {
    // Without a directedness provider every edge counts as bidirectional. A graph with no edges
    // also yields true.
    if(eType == null) {
      return true;
    } else {
      for(final EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        if(eType.getDouble(ec.edge()) != 0) {
          return false;
        }
      }
      return true;
    }
  }

  /**
   * Checks whether the nodes have center points associated with them
   * @param asc settings of the algorithm
   * @return boolean that is true iff the nodes have center points associated
   */
  private static boolean hasNodeCenters(final ClusterSettings asc) {
    // Mode 0 means there are no centers even when a center provider is registered.
    if(asc.getMode() == 0) {
      return false;
    } else {
      return asc.getGraph().getDataProvider(NodeAggregation.NODE_CENTER_DPKEY)
          != null;
    }
  }

  /**
   * Clustering algorithm based on a k-means clustering of the node centers.
   */
  private static class KMeansStrategy implements ClusteringCore {

    /**
     * Returns whether this algorithm can be applied to the given input graph.
     * @param input settings for the aggregation algorithm
     * @return <code>true</code> iff this algorithm can be called to compute a
     * aggregation of the given graph with the given settings
     */
    public boolean accepts(final ClusterSettings input) {
      // Applicable whenever node centers are available, regardless of graph size.
      return hasNodeCenters(input);
    }

    /**
     * Applies this algorithm to the given input graph.
     * @param graph The graph to be structured.
     * @param order Specifies where to store the aggregation memory model for
     *                 each node.
     * @param asc The settings for the algorithm.
     * @return <code>true</code> iff the algorithm was able to derive a higher
     * level view for the given graph.
     */
    public boolean aggregate(final Graph graph,
                                 final NodeMap order, final ClusterSettings asc) {
      try {
        // An empty graph needs no assignment. A single node becomes a root entry with no parent
        // and is not clustered.
        if(graph.nodeCount() == 0) {
          return true;
        }
        if(graph.nodeCount() == 1) {
          final AggregationInfo summ = new AggregationInfo(null, false);
          order.set(graph.firstNode(), summ);
          return true;
        }

        final NodeMap centerAcc = graph.createNodeMap();
        // At most ten k-means clusters are requested, and fewer when the node limit is smaller: a
        // limit of 25 gives 10, a limit of 4 gives 4.
        final int centerCnt = Math.min(asc.getNodeLimit(), 10);
        final DataProvider centers =
            graph.getDataProvider(NodeAggregation.NODE_CENTER_DPKEY);
        final int clusterCnt = Groups.kMeansClustering(graph, centerAcc,
            centers, (byte) 0, centerCnt);

        final AggregationInfo abst = new AggregationInfo(null, true);
        final DataProvider abstDp =
            graph.getDataProvider(NodeAggregation.TOP_LEVEL_NODES_DPKEY);
        // Only a finished structure that marks its own top level nodes is regrouped around those
        // nodes. Otherwise, and also when no node is marked, control falls through to the plain
        // k-means grouping below.
        if(asc.isFinished() && abstDp != null) {
          //determine the actual top level nodes
          final NodeList abstList = new NodeList();
          final NodeList nonAbstList = new NodeList();
          for(final NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            final Node cn = nc.node();
            if(abstDp.getBool(cn)) {
              abstList.add(cn);
            } else {
              nonAbstList.add(cn);
            }
          }
          //each top level node gets its own aggregation info
          if(!abstList.isEmpty()) {
            for(final NodeCursor abstNodeCursor = abstList.nodes();
                abstNodeCursor.ok(); abstNodeCursor.next()) {
              final Node cn = abstNodeCursor.node();
              order.set(cn, new AggregationInfo(abst, false));
            }
            if(!nonAbstList.isEmpty()) {
              //each non-abstract node gets its nearest abstract node
              final NodeMap abstMap = graph.createNodeMap();
              for(final NodeCursor nonAbstNodeCursor = nonAbstList.nodes();
                  nonAbstNodeCursor.ok(); nonAbstNodeCursor.next()) {
                final Node cn = nonAbstNodeCursor.node();
                // Each unmarked node joins the marked node whose center is nearest, so a center is
                // expected for every node.
                final Node cnAbst = nearestNode(cn, abstList, centers);
                NodeList cnList = (NodeList) abstMap.get(cnAbst);
                if(cnList == null) {
                  cnList = new NodeList();
                  abstMap.set(cnAbst, cnList);
                }
                cnList.add(cn);
              }

              for(final NodeCursor abstNodeCursor = abstList.nodes();
                  abstNodeCursor.ok(); abstNodeCursor.next()) {
                final Node cn = abstNodeCursor.node();
                final NodeList cnList = (NodeList) abstMap.get(cn);
                if(cnList != null) {
                  //there are unclustered cn descendants
                  final AggregationInfo summ = (AggregationInfo) order.get(cn);
                  // Descendants that fit on one page hang directly below their top node. When
                  // there are more than getNodeLimit() of them, they are split by their k-means
                  // cluster, and each cluster becomes a grouping level under the top node. With a
                  // limit of 20 and 35 descendants spread over 3 clusters, three groups are
                  // created.
                  if(cnList.size() > asc.getNodeLimit()) {
                    //the case that unclustered descendants are more than a page
                    //has to be dealt with
                    final NodeList[] clusters = splitByCluster(cnList,
                        centerAcc, clusterCnt);
                    for(int k = 0; k < clusters.length; k++) {
                      final AggregationInfo nextCluster =
                          new AggregationInfo(summ, true);
                      for(final NodeCursor nc = clusters[k].nodes();
                          nc.ok(); nc.next()) {
                        final Node cnChild = nc.node();
                        order.set(cnChild, new AggregationInfo(nextCluster, false));
                      }
                    }
                  } else {
                    //the descendents are only a page so that the direct concatenation can be
                    //performed
                    for(final NodeCursor nc = cnList.nodes(); nc.ok(); nc.next()) {
                      final Node cnChild = nc.node();
                      order.set(cnChild, new AggregationInfo(summ, false));
                    }
                  }
                }
              }
              graph.disposeNodeMap(abstMap);
              graph.disposeNodeMap(centerAcc);
              return true;
            } else {
              graph.disposeNodeMap(centerAcc);
              return true;
            }
          }
        }
        // One grouping level is created per k-means cluster, all below a single shared root.
        final AggregationInfo[] summ = new AggregationInfo[clusterCnt];
        for(int k = 0; k < clusterCnt; k++) {
          summ[k] = new AggregationInfo(abst, true);
        }
        for(final NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
          final Node cn = nc.node();
          // The k-means cluster index selects the group directly, so it must lie in [0,
          // clusterCnt).
          final int cnc = centerAcc.getInt(cn);
          order.set(cn, new AggregationInfo(summ[cnc], false));
        }
        graph.disposeNodeMap(centerAcc);
        return true;
      } catch(final Exception e) {
        return false;
      }
    }

    private NodeList[] splitByCluster(final NodeList cnList,
        final DataProvider centerAcc, final int centerCnt) {
      final NodeList[] ret = new NodeList[centerCnt];
      final YList regSet = new YList();
      for(final NodeCursor nc = cnList.nodes(); nc.ok(); nc.next()) {
        final Node cn = nc.node();
        final int cnc = centerAcc.getInt(cn);
        NodeList curList = ret[cnc];
        if(curList == null) {
          curList = new NodeList();
          ret[cnc] = curList;
          regSet.add(ret[cnc]);
        }
        ret[cnc].add(cn);
      }
      // Only clusters that actually occur in cnList are returned, in order of first appearance, so
      // the result can be shorter than centerCnt. Indexing ret by cluster id requires every id to
      // lie in [0, centerCnt).
      return (NodeList[]) regSet.toArray(new NodeList[regSet.size()]);
    }

    private Node nearestNode(final Node node, final NodeList nl,
                             final DataProvider centers) {
      final YPoint nc = (YPoint) centers.get(node);
      double minDist = Double.MAX_VALUE;
      Node nmd = null;
      for(final NodeCursor nc2 = nl.nodes(); nc2.ok(); nc2.next()) {
        final Node cn2 = nc2.node();
        final double dist =
            YPoint.distance(nc, (YPoint) centers.get(cn2));
        // The strict comparison keeps the first of several equally distant candidates, so ties go
        // to the earliest node in nl. An empty nl yields null.
        if(dist < minDist) {
          nmd = cn2;
          minDist = dist;
        }
      }
      return nmd;
    }

    /**
     * Returns the name of this algorithm.
     * @return the name of this object
     */
    public String toString() {
      return "KMeansClusteringAlgorithm{}";
    }
  }

  private static class HierarchicalStrategy implements ClusteringCore {

    /**
     * Returns whether this algorithm is applicable for the given settings.
     * @return <code>true</code> iff this algorithm can be applied to the
     * specified input graph.
     */
    public boolean accepts(final ClusterSettings inp) {
      final Graph gr = inp.getGraph();
      if(!inp.hasTimeLeft()) {
        return false;
      }
      // Graphs with more than 200 nodes are rejected, as are finished structures that already mark
      // their top level nodes.
      if(gr.nodeCount() > 200) {
        return false;
      }
      if(!hasNodeCenters(inp)) {
        return false;
      }
      final DataProvider dp =
          gr.getDataProvider(NodeAggregation.TOP_LEVEL_NODES_DPKEY);
      if(inp.isFinished() && dp != null) {
        return false;
      }
      return true;
    }

    /**
     * Applies this algorithm to the given input graph.
     * @param graph The graph to be structured.
     * @param order Stores the aggregation info for each node.
     */
    public boolean aggregate(Graph graph,
                                 NodeMap order, ClusterSettings inp) {
      try {
        // A single node becomes a root entry with no parent instead of being clustered.
        if(graph.nodeCount() == 1) {
          final AggregationInfo si = new AggregationInfo(null, false);
          order.set(graph.firstNode(), si);
          return true;
        }
        final DataProvider centers =
            graph.getDataProvider(NodeAggregation.NODE_CENTER_DPKEY);
        final Groups.Distances dist = new Groups.Distances() {
          public double getDistance(Node n1, Node n2) {
            return YPoint.distance(
                centerPoint(n1, centers), centerPoint(n2, centers));
          }
        };

        final Groups.Dendrogram clust =
            Groups.hierarchicalClustering(graph, dist, (byte) 2);
        // This map is keyed by dendrogram nodes rather than by nodes of graph, so a hashed map is
        // used instead of graph.createNodeMap().
        final NodeMap mm = Maps.createHashedNodeMap();
        final Node root = clust.getRoot();
        mm.set(root, new AggregationInfo(null, true));
        final NodeList nl = new NodeList(root);
        // A child's entry is built from its parent's, which is stored in mm before the child is
        // queued, so every parent entry exists by the time its children are reached.
        while(!nl.isEmpty()) {
          final Node cn = nl.popNode();
          final AggregationInfo mem = (AggregationInfo) mm.get(cn);
          for(final NodeCursor children = clust.getChildren(cn).nodes();
              children.ok(); children.next()) {
            final Node cn2 = children.node();
            final Node origNode = clust.getOriginalNode(cn2);
            // Inner dendrogram nodes have no original node and become grouping levels. Leaves
            // stand for the graph's nodes, and their entries are written to order.
            final AggregationInfo mm2 = new AggregationInfo(mem, (origNode == null));
            mm.set(cn2, mm2);
            nl.add(cn2);
            if(origNode != null) {
              order.set(origNode, mm2);
            }
          }
        }
        return true;
      } catch(final Exception e) {
        return false;
      }
    }

    public String toString() {
      return "HierarchicalClusteringAlgorithm{}";
    }

    /**
     * Nodes without a center, or all nodes when no center provider is registered, are placed at
     * the origin so that distances stay defined.
     */
    private static YPoint centerPoint(final Node n1,
        final DataProvider centers) {
      if(centers == null) {
        return YPoint.ORIGIN;
      } else {
        final YPoint cp = (YPoint) centers.get(n1);
        return cp == null ? YPoint.ORIGIN : cp;
      }
    }
  }

  private static class PriorityBasedStrategy implements ClusteringCore {

    static final Object PRIORITY_NODES_KEY =
        "PriorityBasedAlgorithm.PRIORITY_NODES_DPKEY";

    /**
     * Returns whether this algorithm is applicable for the given settings.
     * @return <code>true</code> iff this algorithm can be applied to the
     * specified input graph.
     */
    public boolean accepts(final ClusterSettings inp) {
      return !hasNodeCenters(inp);
    }

    /**
     * Applies this algorithm to the given input graph.
     * @param g The graph to be structured.
     * @param order Stores the aggregation info for each node.
     */
    public boolean aggregate(final Graph g,
                                 final NodeMap order, final ClusterSettings inp) {
      try {
        final DataProvider dp =
            g.getDataProvider(PRIORITY_NODES_KEY);
        // The priority nodes registered by TopNodesStrategy become the clusterer's input, and
        // order receives its result. Both keys are removed after the run so that later strategies
        // do not see them.
        g.addDataProvider(PriorityBasedClusterer.INPUT_KEY, dp);
        g.addDataProvider(PriorityBasedClusterer.OUTPUT_KEY, order);
        final PriorityBasedClusterer inst = new PriorityBasedClusterer();
        inst.setVerbose(false);
        inst.setNodeLimit(inp.getNodeLimit());

        inst.setDepth(inp.getDepth());
        inst.run(g);
        g.removeDataProvider(PriorityBasedClusterer.INPUT_KEY);
        g.removeDataProvider(PriorityBasedClusterer.OUTPUT_KEY);
        return true;
      } catch(final Exception e) {
        return false;
      }
    }

    /**
     * Returns the name of this algorithm.
     * @return the name of this object
     */
    public String toString() {
      return "PriorityBasedAlgorithm{}";
    }
  }

  private static class TopNodesStrategy implements ClusteringCore {

    private static final double TOP_NODE_LIMIT = 5;

    static final byte MODE_CONDITIONAL = 0;
    static final byte MODE_PAGE_RANK = 1;

    private final ClusteringCore delegate;

    private byte mode = MODE_CONDITIONAL;

    TopNodesStrategy(final ClusteringCore delegate, final byte initialMode) {
      // Only the two declared modes are accepted; any other value fails at construction.
      if(initialMode != MODE_PAGE_RANK && initialMode != MODE_CONDITIONAL) {
        throw new IllegalArgumentException();
      }
      this.delegate = delegate;
      this.mode = initialMode;
    }

    /**
     * Returns whether this algorithm is applicable for the given settings.
     * @return <code>true</code> iff this algorithm can be applied to the
     * specified input graph.
     */
    public boolean accepts(final ClusterSettings asc) {
      // In conditional mode this strategy applies only to strict settings; in page rank mode
      // applicability is left entirely to the delegate.
      if(mode == MODE_CONDITIONAL && !asc.isStrict()) {
        return false;
      } else {
        return delegate.accepts(asc);
      }
    }

    /**
     * Applies this algorithm to the given input graph.
     * @param g The graph to be structured.
     * @param gmm Stores the aggregation info for each node.
     */
    public boolean aggregate(final Graph g, final NodeMap gmm,
                                 final ClusterSettings asc) {
      try {
        DataProvider topDp;
        if(asc.isFinished() &&
            g.getDataProvider(NodeAggregation.TOP_LEVEL_NODES_DPKEY) != null) {
          //actual input structure some kind of already derived aggrStructure
          topDp = g.getDataProvider(NodeAggregation.TOP_LEVEL_NODES_DPKEY);
        } else if(mode == MODE_PAGE_RANK) {
          //top nodes by page rank
          final NodeMap rank = g.createNodeMap();
          final DataProvider edgeDirected = g.getDataProvider(
              NodeAggregation.EDGE_DIRECTEDNESS_DPKEY);
          final DataProvider edgeWeight =
              g.getDataProvider(NodeAggregation.EDGE_WEIGHT_DPKEY);
          final DataProvider nodeWeight =
              g.getDataProvider(NodeAggregation.NODE_WEIGHT_DPKEY);
          Centrality.pageRank(g, rank, null, nodeWeight, edgeWeight,
              edgeDirected);
          final Node[] nodes = g.getNodeArray();
          // The comparison result is negated to sort by descending page rank, putting the highest
          // ranked nodes first. The rank map is disposed only after sorting because the comparator
          // reads it.
          Arrays.sort(nodes, new Comparator() {
            public int compare(Object o1, Object o2) {
              return -Comparators.compare(rank.getDouble(o1), rank.getDouble(o2));
            }
          });
          g.disposeNodeMap(rank);
          final NodeMap subNodes = Maps.createHashedNodeMap();
          int counter = 0;
          // Takes the first TOP_NODE_LIMIT nodes, or every node when the graph has fewer than
          // five.
          while(counter < TOP_NODE_LIMIT && counter < nodes.length) {
            subNodes.setBool(nodes[counter], true);
            counter++;
          }
          topDp = subNodes;
        } else {
          //top nodes by k-core
          final NodeMap order = g.createNodeMap();
          final int num = GraphConnectivity.kCore(g, order);
          final HashSet topNodes =
              new HashSet(topLevelNodes(g, order, num));
          topDp = new DataProviderAdapter() {
            public boolean getBool(Object dataHolder) {
              return topNodes.contains(dataHolder);
            }
          };
          g.disposeNodeMap(order);
        }
        // The same top nodes are registered under both keys so that either kind of delegate finds
        // them. Both keys are removed after the delegate returns so they do not reach later
        // strategies.
        g.addDataProvider(SubStrategy.TOP_LEVEL_NODES_KEY, topDp);
        g.addDataProvider(PriorityBasedStrategy.PRIORITY_NODES_KEY, topDp);
        final boolean success = delegate.aggregate(g, gmm, asc);
        g.removeDataProvider(PriorityBasedStrategy.PRIORITY_NODES_KEY);
        g.removeDataProvider(SubStrategy.TOP_LEVEL_NODES_KEY);
        return success ? true : false;
      } catch(final Exception e) {
        return false;
      }
    }

    private static NodeList topLevelNodes(Graph g, DataProvider order,
        int cnt) {
      // Core numbers returned by kCore are used as array indices from 0 to cnt, so the array needs
      // cnt + 1 slots.
      final NodeList[] level = new NodeList[cnt + 1];
      for(NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
        Node n = nc.node();
        int cn = order.getInt(n);
        if(level[cn] == null) {
          level[cn] = new NodeList();
        }
        level[cn].add(n);
      }

      // collect nodes from the highest core levels down until enough are found
      NodeList topLevelNodes = new NodeList();

      // Whole core levels are taken from the highest level down, so the result can exceed
      // TOP_NODE_LIMIT. For example, with 2 nodes in level 3 and 4 nodes in level 2 it returns 6
      // nodes. Level 0 is never collected, so a graph without edges yields an empty list.
      int c = cnt;
      while(c > 0) {
        if(topLevelNodes.size() >= TOP_NODE_LIMIT) {
          break;
        }
        if(level[c] != null) {
          topLevelNodes.splice(level[c]);
        }
        c--;
      }

      return topLevelNodes;
    }



    public String toString() {
      return "PriorityBasedAlgorithm{}";
    }
  }

  private static class LabelPropagationStrategy implements ClusteringCore {

    /**
     * Returns whether this algorithm is applicable for the given settings.
     * @return <code>true</code> iff this algorithm can be applied to the
     * specified input graph.
     */
    public boolean accepts(final ClusterSettings ass) {
      final Graph g = ass.getGraph();
      DataProvider eType =
          g.getDataProvider(NodeAggregation.EDGE_DIRECTEDNESS_DPKEY);
      // Only undirected input is accepted: every edge must have directedness 0, or no directedness
      // provider may be registered at all.
      return !ass.isFinished() &&
          !hasNodeCenters(ass) &&
          allEdgeValuesZero(g, eType);
    }

    /**
     * Applies this algorithm to the given input graph.
     * @param g The graph to be structured.
     * @param nmm Stores the aggregation info for each node.
     */
    public boolean aggregate(final Graph g,
                                 final NodeMap nmm, final ClusterSettings inp) {
      try {
        final NodeMap partition = g.createNodeMap();
        final DataProvider eWeight =
            g.getDataProvider(NodeAggregation.EDGE_WEIGHT_DPKEY);
        final DataProvider nWeight =
            g.getDataProvider(NodeAggregation.NODE_WEIGHT_DPKEY);
        final int noOfComponents = Groups.labelPropagation(g,
            partition, null, nWeight, eWeight, null);
        final NodeList[] component =
            groupByLabel(g, partition, noOfComponents);
        g.disposeNodeMap(partition);
        // All label groups hang below one shared root entry, each as its own grouping level.
        final AggregationInfo abst = new AggregationInfo(null, true);
        for(int k = 0; k < component.length; k++) {
          final NodeList nl = component[k];
          final AggregationInfo si = new AggregationInfo(abst, true);
          for(final NodeCursor nc = nl.nodes(); nc.ok(); nc.next()) {
            final Node cn = nc.node();
            nmm.set(cn, new AggregationInfo(si, false));
          }
        }
        return true;
      } catch(final Exception e) {
        return false;
      }
    }

    public String toString() {
      return "LabelPropagationAlgorithm{}";
    }

    private NodeList[] groupByLabel(Graph g, DataProvider partition,
        int noOfComponents) {
      // The array is sized by the returned component count, so it relies on there being no more
      // distinct labels than that count.
      NodeList[] component = new NodeList[noOfComponents];
      int at = 0;
      HashMap emptyComponents = new HashMap();
      for(NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
        Node n = nc.node();
        // Labels are mapped to consecutive indices in order of first appearance. Nodes labelled -1
        // are skipped and receive no entry in the result map.
        Integer idx = new Integer(partition.getInt(n));
        if((idx.intValue() == -1)) {
          //uninitialized
        } else {
          Integer aidx = (Integer) emptyComponents.get(idx);
          if(aidx == null) {
            aidx = new Integer(at);
            emptyComponents.put(idx, aidx);
            component[aidx.intValue()] = new NodeList();
            at++;
          }
          component[aidx.intValue()].add(n);
        }
      }
      return component;
    }
  }

  private static class EdgeBetweennessStrategy implements ClusteringCore {

    /**
     * Returns whether this algorithm is applicable for the given settings.
     * @return <code>true</code> iff this algorithm can be applied to the
     * specified input graph.
     */
    public boolean accepts(final ClusterSettings ass) {
      // Applicable only to graphs with fewer than 500 edges.
      return (!ass.isFinished() && !hasNodeCenters(ass) &&
          ass.getGraph().edgeCount() < 500);
    }

    /**
     * Applies this algorithm to the given input graph.
     * @param g The graph to be structured.
     * @param nmm Stores the aggregation info for each node.
     */
    public boolean aggregate(final Graph g,
                                 final NodeMap nmm, final ClusterSettings inp) {
      try {
        final NodeMap partition = g.createNodeMap();
        DataProvider eType =
            g.getDataProvider(NodeAggregation.EDGE_DIRECTEDNESS_DPKEY);
        final boolean weighting;
        // The flag passed to the clustering is true as soon as one edge has a non-zero
        // directedness value.
        weighting = !allEdgeValuesZero(g, eType);
        final int noOfComponents =
            Groups.edgeBetweennessClustering(g,
                partition,
                weighting,
                0,
                g.nodeCount(),
                null);
        // All components hang below one shared root entry.
        final AggregationInfo abst = new AggregationInfo(null, true);
        final AggregationInfo[] component = new AggregationInfo[noOfComponents];
        for(int k = 0; k < noOfComponents; k++) {
          component[k] = new AggregationInfo(abst, true);
        }
        for(final NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
          final Node cn = nc.node();
          // The returned partition ids index component directly, so they must lie in [0,
          // noOfComponents).
          final AggregationInfo si = component[partition.getInt(cn)];
          nmm.set(cn, new AggregationInfo(si, false));
        }
        g.disposeNodeMap(partition);
        return true;
      } catch(final Exception e) {
        return false;
      }
    }

    public String toString() {
      return "EdgeBetweennessAlgorithm{}";
    }
  }

  private static class LouvainStrategy implements ClusteringCore {

    /**
     * Returns whether this algorithm is applicable for the given settings.
     * @return <code>true</code> iff this algorithm can be applied to the
     * specified input graph.
     */
    public boolean accepts(final ClusterSettings asc) {
      return !asc.isFinished() && !hasNodeCenters(asc);
    }

    /**
     * Applies this algorithm to the given input graph.
     * @param g The graph to be structured.
     * @param nmm Stores the aggregation info for each node.
     */
    public boolean aggregate(final Graph g,
                                 final NodeMap nmm, final ClusterSettings asc) {
      try {
        final NodeMap partition = g.createNodeMap();
        final DataProvider edgeWeight =
            g.getDataProvider(NodeAggregation.EDGE_WEIGHT_DPKEY);
        final LouvainClusterer app = new LouvainClusterer();
        // nmm is handed to the clusterer, which writes the aggregation entries itself.
        app.cluster(g, partition, edgeWeight, nmm);
        g.disposeNodeMap(partition);
        return true;
      } catch(final Exception e) {
        return false;
      }
    }

    /**
     * Returns the name of this algorithm.
     * @return the name of this object
     */
    public String toString() {
      return "LouvainModularityAlgorithm{}";
    }
  }
}
