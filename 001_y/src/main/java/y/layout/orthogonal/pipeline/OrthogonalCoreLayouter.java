/*
 * Runs the core of an orthogonal layout. doLayoutCore copies per-edge descriptors and sorted label
 * data into private maps, builds or reuses a node model, enlarges group nodes to their minimum
 * size and wraps the graph in a LayoutContext. It then splits each edge whose one end is the
 * common ancestor of both ends with a zero-size dummy node. Next it configures an
 * OrthogonalMainStage with an embedder, a BendCostStage, an EdgeSegmentStage and a label placement
 * stage, and runs it. Afterwards it removes the dummies, drops collinear bends, puts back or
 * removes the data providers it replaced, and clears the per-run fields, which are therefore valid
 * only during one doLayoutCore call.
 */
package y.layout.orthogonal.pipeline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.geom.YDimension;
import y.layout.CanonicMultiStageLayouter;
import y.layout.EdgeLabelOrientationSupport;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.layout.PreferredPlacementDescriptor;
import y.layout.RemoveColinearBendsStage;
import y.layout.grouping.Grouping;
import y.layout.grouping.GroupingKeys;
import y.layout.grouping.IsolatedGroupComponentLayouter;
import y.layout.orthogonal.EdgeLayoutDescriptor;
import y.layout.orthogonal.OrthogonalGroupLayouter;
import y.layout.orthogonal.bend.OrthogonalBendLayouter;
import y.layout.orthogonal.edgelabel.AuxiliaryStage;
import y.layout.orthogonal.edgelabel.CompactionStage;
import y.layout.orthogonal.edgelabel.EdgeDirectionMap;
import y.layout.orthogonal.edgelabel.OrthogonalMainStage;
import y.layout.orthogonal.edgelabel.SubstructureHider;
import y.layout.orthogonal.network.LabelPlacementStage;
import y.layout.orthogonal.network.LayoutContext;
import y.layout.orthogonal.network.OrthogonalEmbedder;
import y.layout.orthogonal.network.PlanarityTester;
import y.layout.orthogonal.network.SubdivisionPlacer;
import y.layout.orthogonal.pipeline.node.CellUtil;
import y.layout.orthogonal.pipeline.node.NodeState;
import y.layout.orthogonal.pipeline.node.OrthoNode;
import y.layout.orthogonal.pipeline.node.OrthoNodeMap;
import y.layout.orthogonal.pipeline.node.OrthogonalModelFactory;
import y.util.Comparators;
import y.util.DataProviders;
import y.util.Maps;

public class OrthogonalCoreLayouter extends CanonicMultiStageLayouter {

  /**
   * Supplied through setNodeModel or created from the graph during layout. It is reset to null at
   * the end of every run, so a supplied model serves only the next layout.
   */
  private OrthoNodeMap nodeModel = null;
  private LayoutContext orthogonalGraph;
  private LayoutGraph layoutGraph;
  private int iterationLimit;
  /**
   * Forwarded unchanged to OrthogonalEmbedder.setMode.
   */
  private int placementMode = 1;
  /**
   * Read through isEdgeCompactionEnabled and passed to the embedder as its bends-allowed flag.
   */
  private boolean edgeCompactionEnabled = true;
  /**
   * Passed to the embedder as its resolve-loops flag.
   */
  private boolean straightenEdges = true;
  private EdgeList edgeList;
  private NodeList nodeList;
  private EdgeLayoutDescriptor defaultEdgeDescriptor;
  private boolean labelLayoutEnabled = true;
  /**
   * Only forwarded to BendCostStage.setCompactionEnabled.
   */
  private boolean compactionEnabled;
  private boolean bendRemovalEnabled;
  private boolean edgeLabelSupportEnabled;
  /**
   * Long.MAX_VALUE means no limit. Any smaller value is passed to the main stage and may switch
   * off optional steps in doLayoutCore.
   */
  private long timeLimit = Long.MAX_VALUE;

  /**
   * Group node hiding and the parallel edge layouter are turned off, and components are laid out
   * by an IsolatedGroupComponentLayouter.
   */
  public OrthogonalCoreLayouter() {
    setGroupNodeHidingEnabled(false);
    setParallelEdgeLayouterEnabled(false);
    setComponentLayouter(new IsolatedGroupComponentLayouter());
    setComponentLayouterEnabled(true);
    defaultEdgeDescriptor = new EdgeLayoutDescriptor();
    setIterationLimit(25);
  }

  public long getTimeLimit() {
    return timeLimit;
  }

  public void setTimeLimit(long timeLimit) {
    this.timeLimit = timeLimit;
  }

  public boolean isBendRemovalEnabled() {
    return bendRemovalEnabled;
  }

  public void setBendRemovalEnabled(boolean bendRemovalEnabled) {
    this.bendRemovalEnabled = bendRemovalEnabled;
  }

  public boolean isEdgeLabelSupportEnabled() {
    return edgeLabelSupportEnabled;
  }

  public void setEdgeLabelSupportEnabled(boolean edgeLabelSupportEnabled) {
    this.edgeLabelSupportEnabled = edgeLabelSupportEnabled;
  }

  public boolean isLabelLayoutEnabled() {
    return labelLayoutEnabled;
  }

  public void setLabelLayoutEnabled(boolean labelLayoutEnabled) {
    this.labelLayoutEnabled = labelLayoutEnabled;
  }

  public boolean isCompactionEnabled() {
    return compactionEnabled;
  }

  public void setCompactionEnabled(boolean compactionEnabled) {
    this.compactionEnabled = compactionEnabled;
  }

  public void setNodeModel(OrthoNodeMap nodeModel) {
    this.nodeModel = nodeModel;
  }

  public EdgeLayoutDescriptor getDefaultEdgeDescriptor() {
    return defaultEdgeDescriptor;
  }

  public void setDefaultEdgeDescriptor(EdgeLayoutDescriptor defaultEdgeDescriptor) {
    this.defaultEdgeDescriptor = defaultEdgeDescriptor;
  }

  public void setIterationLimit(int iterationLimit) {
    this.iterationLimit = iterationLimit;
  }

  public int getIterationLimit() {
    return iterationLimit;
  }

  public void setPlacementMode(int placementMode) {
    this.placementMode = placementMode;
  }

  public int getPlacementMode() {
    return placementMode;
  }

  public void setEdgeCompactionEnabled(boolean compaction) {
    edgeCompactionEnabled = compaction;
  }

  public boolean isEdgeCompactionEnabled() {
    return edgeCompactionEnabled;
  }

  public void setStraightenEdges(boolean enabled) {
    straightenEdges = enabled;
  }

  public boolean isStraightenEdges() {
    return straightenEdges;
  }

  /**
   * Accepts every graph.
   */
  public boolean canLayoutCore(LayoutGraph graph) {
    return true;
  }

  public void doLayoutCore(LayoutGraph graph) {
    boolean cond = LayoutFlags.yFilesLayoutFlag;
    LayoutGraph layoutGraph = graph;
    // Stored in a field so that insertEdgeNodes and removeDummyNodes can reach it.
    this.layoutGraph = layoutGraph;

    // read configuration into local variables
    boolean compaction = isEdgeCompactionEnabled();
    boolean straighten = isStraightenEdges();
    boolean labelLayout = this.labelLayoutEnabled;
    boolean compaction2 = compactionEnabled;

    long deadline = timeLimit;
    if (deadline < Long.MAX_VALUE) {
      // With a zero limit, or with more than 1000 edges and a limit under 10000, all four optional
      // steps are dropped. For example, 1200 edges with a limit of 5000 disables them, while
      // exactly 1000 edges keeps them.
      if (deadline == 0 || (layoutGraph.edgeCount() > 1000 && deadline < 10000)) {
        compaction = false;
        straighten = false;
        labelLayout = false;
        compaction2 = false;
      }
    }

    // Snapshots of the input before dummies exist. edgeList goes to the embedder, the edge
    // direction map and LayoutFlags, so it never contains dummy edges.
    nodeList = new NodeList();
    edgeList = new EdgeList();
    nodeList.addAll(layoutGraph.nodes());
    edgeList.addAll(layoutGraph.edges());

    // --------------------------------------------------------------------
    // replace EdgeLayoutDescriptor DataProvider by a proper DataMap

    DataProvider edgeLayoutDPOld = layoutGraph.getDataProvider(OrthogonalGroupLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    EdgeLayoutDescriptor curDesc;
    // Each edge gets its own copy of its descriptor or of the default, so the later segment-length
    // updates never touch the caller's descriptors.
    EdgeMap edgeLayoutDescriptor = Maps.createHashedEdgeMap();

    descriptorCopy:
    {
      for (EdgeCursor ec = layoutGraph.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        curDesc = getEdgeDescriptor(edge, edgeLayoutDPOld);
        if (cond)
          break descriptorCopy;
        // Null only when an edge has no descriptor of its own and the default was set to null;
        // such an edge gets no entry.
        if (curDesc != null) {
          edgeLayoutDescriptor.set(edge, curDesc.createCopy());
        }
        if (cond) {
          Graph.z = !Graph.z;
          break;
        }
      }
      // Replaces the caller's provider under the same key for the duration of the run; the
      // caller's provider is put back during clean-up.
      layoutGraph.addDataProvider(OrthogonalGroupLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY, edgeLayoutDescriptor);
    }

    // -----------------------------------------------------------------------
    // replace EdgeLabelLayout DataProvider by a proper DataMap

    EdgeMap edgeLabelLayout = layoutGraph.createEdgeMap();
    DataProvider edgeLabelLayoutDPOld = layoutGraph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    EdgeLabelOrientationSupport supportEnhance = null;

    modelSetup:
    {
      if (edgeLabelLayoutDPOld != null) {
        // replace ambiguous label descriptors, port placements get fixed along-edge placements
        supportEnhance = new PlaceAlongEdgeSupport();
        // Ambiguous descriptors are rewritten on the graph here and reset during clean-up.
        supportEnhance.replaceAmbiguousLabelDescriptors(layoutGraph);

        EdgeCursor ec = layoutGraph.edges();
        for (; ec.ok(); ec.next()) {
          Edge edge = ec.edge();
          LabelLayoutData[] labelLayoutData = (LabelLayoutData[]) edgeLabelLayoutDPOld.get(edge);
          if (cond)
            break modelSetup;
          if (labelLayoutData != null) {
            // Orders each edge's labels as source, centre, then the rest, so that the split in
            // distributeLabelData keeps this order within each half.
            ArrayList list = copyToList(labelLayoutData);
            Comparators.sort(list, new PlacementComparator());
            edgeLabelLayout.set(edge, list);
          }
        }
      }

      // A model is created only when none was supplied.
      if (nodeModel == null) {
        nodeModel = OrthogonalModelFactory.createModel(layoutGraph);
      }
    }

    // make sure group nodes are not smaller than the minimum node size

    DataProvider groupNodeMinimumSizeProvider = layoutGraph.getDataProvider(GroupingKeys.MINIMUM_NODE_SIZE_DPKEY);
    contextSetup:
    {
      if (groupNodeMinimumSizeProvider != null) {
        Grouping gi = new Grouping(layoutGraph);
        for (NodeCursor nc = layoutGraph.nodes(); nc.ok(); nc.next()) {
          Node node = nc.node();
          NodeState state = nodeModel.getOrthoNode(node);
          if (cond)
            break contextSetup;
          // Only container states that the grouping also reports as group nodes are enlarged. For
          // example, a 30x80 node with minimum 50x40 becomes 50x80.
          if (state != null && state.isContainer()) {
            if (gi.isGroupNode(node)) {
              YDimension minimumSize = (YDimension) groupNodeMinimumSizeProvider.get(node);
              YDimension nodeSize = layoutGraph.getSize(node);

              if (minimumSize != null) {
                layoutGraph.setSize(node, Math.max(nodeSize.width, minimumSize.width), Math.max(nodeSize.height, minimumSize.height));
              }
            }
          }
        }
        gi.dispose();
      }

      // Built after the group sizes are final, so the context sees the enlarged nodes.
      orthogonalGraph = new LayoutContext(layoutGraph, nodeModel);
    }

    edgeRegistration:
    {
      // Registers the edges the context graph holds at this point, before insertEdgeNodes adds
      // dummy edges.
      for (EdgeCursor ec = orthogonalGraph.getGraph().edges(); ec.ok(); ec.next()) {
        orthogonalGraph.registerEdge(ec.edge());
        if (cond)
          break edgeRegistration;
      }
      // Must run before SubdivisionPlacer.place, so that the replacement edges already carry their
      // split labels and copied descriptors.
      insertEdgeNodes(edgeLabelLayout, edgeLayoutDescriptor);
    }

    EdgeList planarEdges = PlanarityTester.collectEdges(orthogonalGraph.getGraph(), orthogonalGraph.getEdgeInfo());
    edgeMarking:
    {
      for (EdgeCursor ec = planarEdges.edges(); ec.ok(); ec.next()) {
        orthogonalGraph.markEdge(ec.edge());
        if (cond)
          break edgeMarking;
      }
      SubdivisionPlacer.place(orthogonalGraph, edgeLabelLayout, edgeLayoutDescriptor);
    }

    // Exists only with edge label support; otherwise null is passed on to the main stage,
    // embedder, segment stage and label stage setup below.
    EdgeDirectionMap edgeDirectionMap = isEdgeLabelSupportEnabled() ? new EdgeDirectionMap() : null;

    if (edgeDirectionMap != null) {
      edgeDirectionMap.setDescriptors(edgeLayoutDescriptor);
      // Prepared over the original edges only, as a set.
      edgeDirectionMap.prepare(layoutGraph, new HashSet(edgeList));
    }

    OrthogonalMainStage mainStage = new OrthogonalMainStage();
    mainStage.setEdgeDirectionMap(edgeDirectionMap);
    mainStage.setIterationLimit(iterationLimit);
    mainStage.setEdgeLayoutDescriptor(defaultEdgeDescriptor);
    mainStage.setComponentLayouterEnabled(false);
    mainStage.setBendRemovalEnabled(isBendRemovalEnabled());
    mainStage.setLayoutContext(orthogonalGraph);
    mainStage.setTimeLimit(timeLimit);

    OrthogonalEmbedder placer = new OrthogonalEmbedder(orthogonalGraph, edgeList);
    placer.setMode(placementMode);
    placer.setCrossingCostHelper(edgeDirectionMap);
    // Both flags come from locals that the time-limit check above may have cleared.
    placer.setResolveLoops(straighten);
    placer.setBendsAllowed(compaction);

    mainStage.setEmbedder(placer);
    mainStage.setGroupNodeHidingEnabled(false);
    mainStage.setLayoutFlags(new LayoutFlags(orthogonalGraph, edgeList));

    BendCostStage bendCostStage = new BendCostStage();
    // These also use the time-limited locals, not the fields.
    bendCostStage.setCompactionEnabled(compaction2);
    bendCostStage.setLabelLayoutEnabled(labelLayout);
    bendCostStage.setNodeModel(nodeModel);
    bendCostStage.setOrthogonalGraph(orthogonalGraph);
    mainStage.setBendRouter(bendCostStage);

    EdgeSegmentStage segmentStage = new EdgeSegmentStage();
    segmentStage.setEdgeDirectionMap(edgeDirectionMap);
    // A constant provider under the port key for the whole run; it is removed after layout.
    layoutGraph.addDataProvider(OrthogonalBendLayouter.PORT_DPKEY_NAME, DataProviders.createConstantDataProvider(new Integer(5)));
    // Mode 2 with label layout and 3 without; label layout can be off because of the time limit.
    segmentStage.setSegmentMode(labelLayout ? 2 : 3);
    mainStage.setEdgeSegmentStage(segmentStage);

    LabelPlacementStage labelStage;
    // Node and edge labeling are enabled only when the graph carries the matching label provider.
    mainStage.setNodeLabelingEnabled(layoutGraph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_KEY) != null);
    mainStage.setEdgeLabelingEnabled(layoutGraph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY) != null);
    // The stage works on the private sorted label map, not on the caller's provider.
    labelStage = new LabelPlacementStage(edgeLabelLayout);
    mainStage.setLabelPlacementStage(labelStage);

    if (edgeDirectionMap != null) {
      labelStage.setLabelData(edgeDirectionMap.getLabelData());
    }

    // The casts give each null a type, leaving the main stage without compaction, auxiliary or
    // substructure-hiding steps.
    mainStage.setCompactionStage((CompactionStage) null);
    mainStage.setAuxiliaryStage((AuxiliaryStage) null);
    mainStage.setSubstructureHider((SubstructureHider) null);

    mainStage.setFinalStageEnabled(true);
    mainStage.setOrientationLayouterEnabled(false);

    mainStage.doLayout(layoutGraph);
    // ---------------------------------------------------------------------------------------------
    // clean-up phase, undo changes to the input graph necessary for the layout process
    // ---------------------------------------------------------------------------------------------

    // remove dummy nodes and their edges from the graph

    removeDummyNodes();

    // Runs after removeDummyNodes, which still needs the replacement edges recorded in the
    // context.
    orthogonalGraph.cleanUp();

    // Run after the dummies are gone, so bends left where dummy nodes stood can be merged.
    new RemoveColinearBendsStage().doLayout(layoutGraph);

    // restore the original data providers

    if (edgeLayoutDPOld != null) {
      // Restores the caller's descriptor provider, or removes the private one when there was none.
      layoutGraph.addDataProvider(OrthogonalGroupLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY, edgeLayoutDPOld);
      if (cond)
        layoutGraph.removeDataProvider(OrthogonalGroupLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    } else {
      layoutGraph.removeDataProvider(OrthogonalGroupLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    }

    layoutGraph.removeDataProvider(OrthogonalBendLayouter.PORT_DPKEY_NAME);

    layoutGraph.disposeEdgeMap(edgeLabelLayout);

    if (supportEnhance != null) {
      supportEnhance.resetAmbiguousLabelDescriptors(layoutGraph);
    }

    if (edgeDirectionMap != null) {
      edgeDirectionMap.restore(layoutGraph);
      edgeDirectionMap.dispose(layoutGraph);
    }

    // Clearing the fields means the next run builds a fresh model unless setNodeModel is called
    // again.
    nodeModel = null;
    orthogonalGraph  = null;
    this.layoutGraph = null;
    edgeList = null;
    nodeList = null;
  }

  private static ArrayList copyToList(Object[] array) {
    boolean cond = LayoutFlags.yFilesLayoutFlag;
    // Copies the array in order into a list sized to its length; an empty array gives an empty
    // list. Called only with non-null arrays.
    ArrayList list = new ArrayList(array.length);
    for (int i = 0; i < array.length; i++) {
      if (cond)
        break;
      list.add(array[i]);
    }
    return list;
  }

  void removeDummyNodes() {
    boolean cond = LayoutFlags.yFilesLayoutFlag;
    for (EdgeCursor ec = layoutGraph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      // For a split edge, the first replacement edge runs from the source to the dummy, so its
      // target is the dummy; removing that node also removes both replacement edges.
      EdgeList list = orthogonalGraph.getReplacementEdges(edge);
      if (list != null) {
        layoutGraph.removeNode(list.firstEdge().target());
      }
      if (cond)
        break;
    }
  }

  private void insertEdgeNodes(EdgeMap labelInfo, EdgeMap descriptors) {
    boolean cond = LayoutFlags.yFilesLayoutFlag;
    Edge edge;

    // insert a dummy node for each non-loop edge where one end node
    // is the common ancestor of both end nodes

    EdgeCursor ec = layoutGraph.edges();
    // Walks the edges from last to first.
    for (ec.toLast(); ec.ok(); ec.prev()) {
      edge = ec.edge();

      // Self-loops are never split.
      if (edge.source() != edge.target()) {
        OrthoNode source = nodeModel.getOrthoNode(edge.source());
        OrthoNode target = nodeModel.getOrthoNode(edge.target());

        OrthoNode common = (OrthoNode) CellUtil.commonAncestor(source, target);

        // The source is an ancestor of the target. For an edge from group G to its child c, the
        // dummy goes into G's parent, with new edges G to dummy and dummy to c.
        if (common == source) {
          source = (OrthoNode) source.getParent();

          // insert dummy node and add it to the orthogonal model

          Node dummy = layoutGraph.createNode();
          // Zero size, so the dummy takes up no space of its own.
          layoutGraph.setSize(dummy, 0, 0);

          source.addChild(nodeModel.createOrthoNode(source, dummy));

          Edge eNew1 = layoutGraph.createEdge(edge.source(), dummy);
          Edge eNew2 = layoutGraph.createEdge(dummy, edge.target());
          EdgeList oldEdges2 = new EdgeList();
          oldEdges2.addLast(eNew1);
          oldEdges2.addLast(eNew2);

          // Both new edges are listed in source-to-target order, as propagateLayoutDescriptor
          // expects. Labels are split with roles unswapped.
          distributeLabelData(edge, oldEdges2, labelInfo, false);
          propagateLayoutDescriptor(edge, oldEdges2, descriptors);

          // The original edge is hidden and linked to its replacements, which removeDummyNodes
          // uses to find the dummy.
          orthogonalGraph.setReplacementEdges(edge, oldEdges2);
          layoutGraph.hide(edge);

          // Skips the target check; both checks can hold only for a loop, which is excluded above.
          if (!cond)
            continue;
        }
        if (common == target) {
          target = (OrthoNode) target.getParent();

          // insert dummy node and add it to the orthogonal model

          Node dummy = layoutGraph.createNode();
          layoutGraph.setSize(dummy, 0, 0);

          target.addChild(nodeModel.createOrthoNode(target, dummy));

          Edge eNew1 = layoutGraph.createEdge(edge.source(), dummy);
          Edge eNew2 = layoutGraph.createEdge(dummy, edge.target());
          EdgeList oldEdges2 = new EdgeList();
          oldEdges2.addLast(eNew1);
          oldEdges2.addLast(eNew2);

          distributeLabelData(edge, oldEdges2, labelInfo, false);
          propagateLayoutDescriptor(edge, oldEdges2, descriptors);

          orthogonalGraph.setReplacementEdges(edge, oldEdges2);
          layoutGraph.hide(edge);
        }
      }

      if (cond)
        break;
    }
  }

  /**
   * Splits the list of labels to be laid out at a given edge to a designated
   * first and last edge and sets them in the given label map.
   */
  private void distributeLabelData(Edge origEdge, EdgeList newEdges, EdgeMap edgeLabelLayout, boolean swapRoles) {
    boolean cond = LayoutFlags.yFilesLayoutFlag;
    ArrayList labelsList = (ArrayList) edgeLabelLayout.get(origEdge);
    // A missing or empty label list leaves the new edges without entries.
    if (labelsList == null || labelsList.isEmpty())
      return;
    ArrayList listA = new ArrayList();
    ArrayList listB = new ArrayList();
    for (Iterator it = labelsList.iterator(); it.hasNext();) {
      LabelLayoutData data = (LabelLayoutData) it.next();
      PreferredPlacementDescriptor ppd = data.getPreferredPlacementDescriptor();
      if (cond)
        return;
      if (swapRoles) {
        // last edge gets center and target labels, first edge gets the rest
        if (ppd.isAtCenter() || ppd.isAtTarget()) {
          listB.add(data);
        } else {
          listA.add(data);
        }
      } else {
        // first edge gets source and center labels, last edge gets the rest
        if (ppd.isAtSource() || ppd.isAtCenter()) {
          listA.add(data);
        } else {
          listB.add(data);
        }
      }
    }
    // Both halves are stored even when one is empty.
    edgeLabelLayout.set(newEdges.firstEdge(), listA);
    edgeLabelLayout.set(newEdges.lastEdge(), listB);
  }

  private EdgeLayoutDescriptor getEdgeDescriptor(Edge edge, DataProvider layoutDescriptorDP) {
    // Falls back to the default descriptor, which itself may be null, when there is no provider or
    // it has no value for the edge.
    if (layoutDescriptorDP != null && layoutDescriptorDP.get(edge) != null) {
      return (EdgeLayoutDescriptor) layoutDescriptorDP.get(edge);
    }
    return defaultEdgeDescriptor;
  }

  /**
   * Propagates the descriptor of the original edge to the edges that replace it,
   * dropping the inner first and last minimum segment lengths in the process.
   * The list should be in source-target order.
   */
  private void propagateLayoutDescriptor(Edge origEdge, EdgeList newEdges, EdgeMap edgeLayoutDescriptor) {
    boolean cond = LayoutFlags.yFilesLayoutFlag;
    EdgeLayoutDescriptor ld = (EdgeLayoutDescriptor) edgeLayoutDescriptor.get(origEdge);
    int index = 0;
    // Nothing is propagated when the original edge has no descriptor.
    if (ld != null) {
      for (EdgeCursor ec = newEdges.edges(); ec.ok(); ec.next(), index++) {
        Edge newEdge = ec.edge();
        EdgeLayoutDescriptor otherDesc = (EdgeLayoutDescriptor) edgeLayoutDescriptor.get(newEdge);
        // An existing descriptor only has its minimum lengths raised to the original's. The first
        // segment length is raised only on the first edge and the last segment length only on the
        // last edge.
        if (otherDesc != null) {
          otherDesc.setMinimumSegmentLength(
                  Math.max(otherDesc.getMinimumSegmentLength(), ld.getMinimumSegmentLength()));
          if (index == 0)
            otherDesc.setMinimumFirstSegmentLength(
                    Math.max(otherDesc.getMinimumFirstSegmentLength(), ld.getMinimumFirstSegmentLength()));
          if (index == newEdges.size() - 1)
            otherDesc.setMinimumLastSegmentLength(
                    Math.max(otherDesc.getMinimumLastSegmentLength(), ld.getMinimumLastSegmentLength()));
        }
        // Edges just created by insertEdgeNodes have no entry yet and take this path. With two
        // edges, the first copy keeps the first-segment length and gets a last-segment length of
        // 0; the second keeps the last-segment length and gets a first-segment length of 0.
        if (otherDesc == null || cond && index == newEdges.size() - 1) {
          otherDesc = ld.createCopy();
          if (index > 0) {
            otherDesc.setMinimumFirstSegmentLength(0);
          }
          if (index < newEdges.size() - 1) {
            otherDesc.setMinimumLastSegmentLength(0);
          }
          edgeLayoutDescriptor.set(newEdge, otherDesc);
        }
        if (cond)
          break;
      }
    }
  }

  /**
   * Sets along-edge placement 1 for labels at the source port and 2 for labels at the target port.
   */
  private static class PlaceAlongEdgeSupport extends EdgeLabelOrientationSupport {
    protected PreferredPlacementDescriptor createNonAmbiguous(PreferredPlacementDescriptor ambiguous) {
      boolean cond = LayoutFlags.yFilesLayoutFlag;
      PreferredPlacementDescriptor nonAmbiguousClone = super.createNonAmbiguous(ambiguous);
      // A source-port label returns here without the target-port check.
      if (nonAmbiguousClone.isAtSourcePort()) {
        nonAmbiguousClone.setPlaceAlongEdge((byte) 1);
        if (!cond)
          return nonAmbiguousClone;
      }
      if (nonAmbiguousClone.isAtTargetPort()) {
        nonAmbiguousClone.setPlaceAlongEdge((byte) 2);
      }
      return nonAmbiguousClone;
    }
  }

  /**
   * Sorts such that <code>atSource</code> comes first, then <code>atCenter</code>, then the rest.
   */
  static class PlacementComparator implements Comparator {
    private static final int RANK_SOURCE = 0;
    private static final int RANK_CENTER = 1;
    private static final int RANK_OTHER = 2;

    public int compare(Object lhs, Object rhs) {
      LabelLayoutData lld1 = (LabelLayoutData) lhs;
      LabelLayoutData lld2 = (LabelLayoutData) rhs;
      PreferredPlacementDescriptor ppd1 = lld1.getPreferredPlacementDescriptor();
      PreferredPlacementDescriptor ppd2 = lld2.getPreferredPlacementDescriptor();
      int rank1 = placementRank(ppd1);
      int rank2 = placementRank(ppd2);
      // Maps the rank comparison to -1, 0 or 1.
      return rank1 < rank2 ? -1 : rank1 > rank2 ? 1 : 0;
    }

    private int placementRank(PreferredPlacementDescriptor lld) {
      // The centre is checked first, so a descriptor that is both at the centre and at the source
      // ranks 1. Only non-centre source labels reach rank 0. For example, target, centre, source
      // sorts to source, centre, target.
      if (lld.isAtCenter()) {
        return RANK_CENTER;
      }
      if (lld.isAtSource() || lld.isAtCenter()) {
        return RANK_SOURCE;
      }
      return RANK_OTHER;
    }
  }

}
