package y.layout.circular;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.Iterator;

import graph.algo.GraphChecker;
import graph.algo.GraphConnectivity;
import graph.algo.NodeSequencer;
import graph.algo.Trees;
import y.base.DataAcceptor;
import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.geom.IntersectionAlgorithm;
import y.geom.PlaneObject;
import y.geom.YDimension;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.organic.RemoveOverlapsLayoutStage;
import y.layout.organic.SmartOrganicLayouter;
import y.layout.organic.spring.DefaultInformationCenter;
import y.layout.organic.spring.EmbedderParameters;
import y.layout.organic.spring.EmbedderStage;
import y.layout.organic.spring.EmbeddingData;
import y.layout.organic.spring.Force;
import y.layout.organic.spring.ForceVector;
import y.layout.organic.spring.InformationCenter;
import y.layout.organic.spring.ModelNode;
import y.layout.organic.spring.NodeForce;
import y.layout.organic.spring.RepulsionModel;
import y.layout.organic.spring.SpringEmbedder;
import y.layout.organic.spring.SpringModel;
import y.layout.transformer.GraphTransformer;
import y.util.Comparators;
import y.util.GraphHider;
import y.util.YRandom;

/**
 * Organic single cycle layouter.
 */
class OrganicCyclicLayouter
    extends SingleCycleLayouter
{
  /**
   * Key under which storePeripheralSequence looks up a data provider; if that provider is also a
   * DataAcceptor, it receives a copy of the final ring sequence.
   */
  private static final Object PERIPHERAL_SEQUENCE_KEY =
      "y.layout.circular.OrganicCyclicLayouter.PERIPHERAL_SEQUENCE_DPKEY";

  /**
   * Boolean node map marking ring nodes; created at the start of each non-trivial entry-point run
   * and disposed at its end, and read by most helpers and by SpreadStage.
   */
  private NodeMap peripheral;
  /**
   * Per-node one-sidedness of the ring spring force, written by RadialSpringModel and read by
   * SpreadStage; it exists only during the embedding in layoutWithRadius.
   */
  private NodeMap nodeWeights;
  /**
   * Nodes forced onto the ring; placeWithAutomaticRadius replaces null with an empty list, and its
   * size is a lower bound for the target ring size.
   */
  private NodeList preferredSequence;
  /**
   * Ring spring model of the current phase; SpreadStage raises its ring radius while the embedder
   * runs.
   */
  private SpringModel springModel;
  /**
   * Node count at entry; insertRemainingNodes stops once the sequence has reached it.
   */
  private int nodeCount;
  /**
   * Upper bound for the automatic radius in layoutRingPass, taken as the larger of the
   * circumference-derived radius and the caller's candidate.
   */
  private double maxRadius;
  /**
   * Node order given by the caller, or by the sequencer after refineSequence; it provides the
   * cyclic indices for gap scoring and the order in which ring nodes are listed.
   */
  private NodeList nodeOrder;
  /**
   * When true, an unconstrained organic layout plus a RingPicker chooses the ring nodes instead of
   * gap scoring.
   */
  private boolean organicFirst = false;

  /**
   * Returns whether a global layout phase is performed before placing the
   * nodes on the circle.
   */
  public boolean getOrganicFirst()
  {
    return organicFirst;
  }

  /**
   * Specifies whether a global layout should be performed before nodes are
   * placed on the circle.
   */
  public void setOrganicFirst(boolean organicFirst)
  {
    this.organicFirst = organicFirst;
  }

  /**
   * Specifies the initial sequence of peripheral nodes.
   *
   * @param nodes the list of preferred peripheral nodes
   */
  public void setPreferredSequence(NodeList nodes)
  {
    preferredSequence = nodes;
  }

  /**
   * Passes the given limit to the parameters of the organic layouter.
   **/
  public void setMaxIterations(SpringEmbedder organicLayouter, long maxIt)
  {
    organicLayouter.getParameters().setMaxRounds(maxIt);
  }

  /**
   * Places the current graph nodes on a circle.
   *
   * @param radiusCandidate the radius candidate
   * @return the final radius
   */
  double placeWithAutomaticRadius(NodeCursor currentNodes, double radiusCandidate)
  {
    // The radius whose circle has the required circumference, raised to the candidate if needed;
    // e.g. circumference 628.3 gives 100, and with candidate 80 maxRadius is 100.
    maxRadius = Math.max(getRequiredCircumference() / (Math.PI * 2), radiusCandidate);

    if (preferredSequence == null)
    {
      preferredSequence = new NodeList();
    }

    LayoutGraph G = getGraph();

    // Target ring size 4(√N−1)+1 is roughly the perimeter of a √N×√N grid, but never less than the
    // preferred list; e.g. N=25 gives 17.
    int peripheralNodes = Math.max(
        preferredSequence.size(),
        (int)((4 * (Math.sqrt(G.N()) - 1)) + 1));
    nodeCount = G.N();
    nodeOrder = new NodeList(currentNodes);

    // For N>8 the formula yields at most N, so beyond 8 nodes this plain branch is only taken when
    // the preferred list holds more nodes than the graph.
    if (G.N() <= 8 || G.N() <= peripheralNodes-1)
    {
      // π/N offsets the first node by half an angular slot.
      setInitialAngle(Math.PI / G.N());

      // Just a few nodes, delegate to ordinary circular layouter.
      setSequence(nodeOrder);
      return super.placeWithAutomaticRadius(nodeOrder.nodes(), radiusCandidate);
    }

    peripheral = G.createNodeMap();

    // One embedder is shared by all phases; layoutWithRadius removes its own force and stage
    // afterwards so layoutRingPass starts without them.
    SpringEmbedder organicLayouter = new SpringEmbedder(false);
    DefaultInformationCenter ic = new DefaultInformationCenter();
    organicLayouter.setInformationCenter(ic);
    organicLayouter.setNodeSizeAware(true);

    long totalTime;

    // Round budget 1000·(N − sequence size)^0.75, at least 500; e.g. N=20 with an empty sequence
    // gives about 9457 rounds.
    totalTime = Math.max((long)(1000 * Math.pow((double)G.N() - getSequence().size(), 0.75)),
                         500L);

    EmbedderParameters organicParams = new EmbedderParameters();
    organicParams.setMaxRounds(totalTime);
    organicParams.setFinalTemperature(0.05);
    organicParams.setRestDistance(0.03);

    organicLayouter.setParameters(organicParams);
    // NodeSizeStage sets each node's size to its larger side, and UnitSizeStage sets radius 1 for
    // the nodes of the current ring sequence.
    organicLayouter.addStartStage(new NodeSizeStage());
    organicLayouter.addStartStage(new UnitSizeStage());

    double result;
    if (organicFirst)
    {
      result = layoutUnbounded(organicLayouter, ic);
      if (z)
      {
        result = layoutWithRadius(organicLayouter, radiusCandidate, peripheralNodes, ic);
      }
    }
    else
    {
      result = layoutWithRadius(organicLayouter, radiusCandidate, peripheralNodes, ic);
    }

    // Both branches end with the ring repair pass, which produces the returned radius.
    result = layoutRingPass(organicLayouter, result, ic,
                            getMinimalNodeDistance());

    // The sequence is stored before the map is disposed; storePeripheralSequence reads only the
    // sequence.
    storePeripheralSequence();

    G.disposeNodeMap(peripheral);
    return result;
  }

  /**
   * Lays out the current graph without any specific restriction to the radius.
   *
   * @param organicLayouter the organic layouter instance used for spring embedding
   * @param ic              information center for spring embedding
   * @return the radius
   */
  private double layoutUnbounded(SpringEmbedder organicLayouter,
                                 DefaultInformationCenter ic)
  {
    LayoutGraph G = getGraph();

    // Outside sketch mode the old sequence is cleared and a fresh organic layout replaces the
    // current coordinates; in sketch mode the existing positions are used as they are.
    if (!isFromSketchModeEnabled())
    {
      setSequence(new NodeList());

      EdgeList bridges = new EdgeList();
      // Temporary edges join the components so the organic layout sees one connected graph; they
      // are removed again after the layout.
      if (!GraphChecker.isConnected(G))
      {
        bridges = GraphConnectivity.makeConnected(G);
      }

      // Deterministic, size-aware core layout with edge length and node distance both set to the
      // minimal node distance, so repeated runs give equal input to the ring picker.
      SmartOrganicLayouter sol = new SmartOrganicLayouter();
      sol.setCompactness(0.3);
      sol.setDeterministic(true);
      sol.setNodeSizeAware(true);
      sol.setQualityTimeRatio(0.5);
      sol.setPreferredEdgeLength(getMinimalNodeDistance());
      sol.setMinimalNodeDistance(getMinimalNodeDistance());
      sol.enableOnlyCore();
      sol.doLayout(G);

      if (bridges.size() > 0)
      {
        for (EdgeCursor it = bridges.edges(); it.ok(); it.next())
        {
          G.removeEdge(it.edge());
          if (z)
          {
            break;
          }
        }
      }

      // For a fixed radius, scale so the farthest center lands on it; e.g. farthest center 250 and
      // fixed radius 100 give factor 0.4.
      if (!getAutomaticRadius())
      {
        double radius = maxCenterDistance();

        GraphTransformer gt = new GraphTransformer();
        gt.setScaleFactor(getFixedRadius() / radius);
        gt.doLayoutCore(G);
      }
    }

    // The picker marks ring nodes in the peripheral map and yields the sequence and radius adopted
    // below.
    RingPicker seqInstance = new RingPicker();
    seqInstance.setPeripheralMap(peripheral);
    seqInstance.setAutomaticRadius(getAutomaticRadius());

    // The bounding box center is moved to the origin, because later steps measure distances and
    // angles from (0,0).
    Rectangle2D bounds = y.layout.LayoutTool.getBoundingBox(G, G.nodes());

    YPoint center = new YPoint(bounds.getCenterX(), bounds.getCenterY());
    NodeCursor nc;
    for (nc = G.nodes(); nc.ok(); nc.next())
    {
      G.moveBy(nc.node(), -center.getX(), -center.getY());
      if (z)
      {
        break;
      }
    }

    // Sketch mode estimates the radius as half the box diagonal; e.g. a 300×400 box gives 250.
    if (isFromSketchModeEnabled())
    {
      double dx = bounds.getHeight() / 2.0;
      double dy = bounds.getWidth() / 2.0;
      seqInstance.setRadiusEstimate(Math.sqrt((dx * dx) + (dy * dy)));
      seqInstance.setMoveToRing(false);
    }
    else
    {
      seqInstance.setRadiusEstimate(getMaxNodeDiameter());
      seqInstance.setMoveToRing(false);
    }

    if (!getAutomaticRadius())
    {
      seqInstance.setFixedRadius(getFixedRadius());
    }

    seqInstance.doLayout(G);

    setSequence(seqInstance.getSequence());
    return seqInstance.getRadius();
  }

  /**
   * Lays out the graph under a predefined radius condition.
   * @param organicLayouter the organic layouter instance used for spring embedding
   * @param ic              information center for spring embedding
   */
  private double layoutWithRadius(SpringEmbedder organicLayouter,
                                  double radiusCandidate,
                                  int peripheralNodes,
                                  DefaultInformationCenter ic)
  {
    LayoutGraph G = getGraph();

    // Filled by RadialSpringModel during doLayoutCore below and disposed right after it.
    nodeWeights = G.createNodeMap();

    double result;

    NodeSequencer sc = getNodeSequencer();
    // In sketch mode with an angle sequencer, the ring nodes are re-derived from current
    // positions, and the start angle is the first node's angle around the sequencer center, so the
    // circle keeps the drawing's orientation.
    if (isFromSketchModeEnabled() && sc instanceof SingleCycleLayouter.AngleSequencer)
    {
      refineSequence();

      Node n = getSequence().firstNode();
      double cx = ((SingleCycleLayouter.AngleSequencer)sc).getCenter().getX();
      double cy = ((SingleCycleLayouter.AngleSequencer)sc).getCenter().getY();
      setInitialAngle(Math.atan2(G.getCenterY(n) - cy, G.getCenterX(n) - cx));
      result = super.placeWithAutomaticRadius(getSequence().nodes(), radiusCandidate);
      if (z)
      {
        markPeripheralNodes(peripheralNodes, G.N());

        // Now place the nodes again
        setInitialAngle(Math.PI / getSequence().nodes().size());
        result = super.placeWithAutomaticRadius(getSequence().nodes(),
                                                radiusCandidate);
      }
    }
    else
    {
      // Otherwise ring nodes are chosen by gap score and spaced evenly, with a half-slot offset of
      // π/k for k ring nodes.
      markPeripheralNodes(peripheralNodes, G.N());

      // Now place the nodes again
      setInitialAngle(Math.PI / getSequence().nodes().size());
      result = super.placeWithAutomaticRadius(getSequence().nodes(), radiusCandidate);
    }

    // Interior nodes start at the origin, and the embedder pulls them out from there.
    clearNonPeripheralCenters();

    // The radial spring keeps ring nodes within a band of 20% of the radius; e.g. radius 150 gives
    // band 30, spread threshold 30 and a starting accumulated shift of 150.
    springModel = new RadialSpringModel();
    springModel.setRingRadius(result);
    springModel.setBand(0.2 * result);

    Force sf = new Force(springModel, Force.NODE_FORCE, 0.0, 1.0);
    sf.setWeight(1.0);
    sf.setMode(Force.COOLED);

    organicLayouter.addForce(sf);

    SpreadStage ss = new SpreadStage();
    organicLayouter.addRoundStage(ss);

    ss.setAccumulatedShift(result);
    ss.setThreshold(0.2 * result);

    organicLayouter.setMinimalEdgeLength(getMinimalNodeDistance());
    organicLayouter.setMinimalNodeDistance(getMinimalNodeDistance());

    ic.setTemperatureFactor(2.0);
    organicLayouter.doLayoutCore(G);

    // Now remove spread stage and spring force
    organicLayouter.removeRoundStage(ss);
    organicLayouter.removeForce(sf);
    G.disposeNodeMap(nodeWeights);

    // The farthest center defines the new radius; nodes within max(half the largest diameter,
    // minimal distance) of it become peripheral, e.g. radius 200 and tolerance 30 mark nodes at
    // distance ≥170.
    double radius = maxCenterDistance();
    markOuterNodes(radius, Math.max(getMaxNodeDiameter() / 2.0, getMinimalNodeDistance()));

    // Insert the remaining nodes that lie between two peripheral nodes.
    insertRemainingNodes();

    Node node = getSequence().firstNode();
    // Starting at the first node's current angle keeps the embedded orientation when the sequence
    // is placed again.
    setInitialAngle(Math.atan2(G.getCenterY(node), G.getCenterX(node)));
    return super.placeWithAutomaticRadius(getSequence().nodes(), radius);
  }

  /**
   * Does the final layout step with a radial spring model and optional overlap removal.
   *
   * @param organicLayouter the organic layouter instance used for spring embedding
   * @param radius          the ring radius
   * @param ic              information center for spring embedding
   * @param minNodeDistance minimal distance between two graph elements
   * @return the radius
   */
  private double layoutRingPass(SpringEmbedder organicLayouter,
                                double radius,
                                DefaultInformationCenter ic,
                                double minNodeDistance)
  {
    // In sketch mode the automatic radius is never smaller than what the circumference requires.
    if (getAutomaticRadius() && isFromSketchModeEnabled())
    {
      radius = Math.max(radius, getRequiredCircumference() / (Math.PI * 2));
    }

    LayoutGraph G = getGraph();

    // Shrinks positions toward the origin without scaling node sizes; e.g. radius 300 and
    // maxRadius 200 give factor 2/3.
    if (getAutomaticRadius() && radius > maxRadius)
    {
      double factor = maxRadius / radius;
      GraphTransformer gt = new GraphTransformer();
      gt.setScaleFactor(factor);
      gt.setScaleNodeSize(false);
      gt.doLayoutCore(G);
      radius = maxRadius;
    }

    // Right, repair the ring arrangement now.
    ic.setCoolingExponent(3.0);

    organicLayouter.setMinimalNodeDistance(minNodeDistance);
    organicLayouter.setMinimalEdgeLength(minNodeDistance);

    // The repulsion acts up to the larger of the minimal node distance and the value from getMaxNodeDiameter().
    Force nodeForce = new Force(new RepulsionModel(), Force.PAIR_FORCE, 0.0, Math.max(minNodeDistance, getMaxNodeDiameter()));
    ((RepulsionModel)nodeForce.getModel()).setDistance(minNodeDistance);
    nodeForce.setWeight(0.25);
    nodeForce.setMode(Force.UNCOOLED);
    organicLayouter.addForce(nodeForce);

    // Ring springs target radius−border with a band of border; e.g. radius 200, minimal distance
    // 20 and largest diameter 50 give border 25, ring radius 175 and band 25.
    springModel = new SpringModel();

    double border = Math.max(minNodeDistance / 2, getMaxNodeDiameter() / 2.0);
    springModel.setRingRadius(radius - border);
    springModel.setBand(border);

    Force sf = new Force(springModel, Force.NODE_FORCE, 0.0, 1.0);
    organicLayouter.addForce(sf);
    sf.setWeight(1.0);

    long totalTime;
    // With an automatic radius and no organic-first phase, the round limit set in
    // placeWithAutomaticRadius is reused; otherwise the budget is 1000·(N − sequence size)^0.75,
    // raised to at least 200 below.
    if (getAutomaticRadius() && !organicFirst)
    {
      totalTime = organicLayouter.getParameters().getMaxRounds();
      if (z)
      {
        totalTime =
          (long)(1000 * Math.pow((double)G.N() - getSequence().size(),
                                 0.75));
      }
    }
    else
    {
      totalTime =
          (long)(1000 * Math.pow((double)G.N() - getSequence().size(), 0.75));
    }

    setMaxIterations(organicLayouter, Math.max(200, totalTime));

    organicLayouter.doLayoutCore(G);

    // A fixed seed makes overlap removal repeatable between runs.
    if (getAutomaticRadius())
    {
      YRandom random = new YRandom(42);
      (new RemoveOverlapsLayoutStage(random, minNodeDistance)).doLayout(G);
    }

    // Peripheral flags are only ever added here; markOuterNodes rebuilds the sequence from them in
    // angle order.
    double result = maxCenterDistance();

    markOuterNodes(result, getMaxNodeDiameter() / 2.0);

    Node node = getSequence().firstNode();

    // Now place the nodes again, but keep the order
    double rotation = Math.atan2(G.getCenterY(node), G.getCenterX(node));
    // Automatic mode lets the base class pick the radius from the measured one; fixed mode places
    // the nodes on the fixed radius.
    if (getAutomaticRadius())
    {
      setInitialAngle(rotation);
      result = super.placeWithAutomaticRadius(getSequence().nodes(), result);
      if (z)
      {
        setInitialAngle(rotation);
        super.placeWithFixedRadius(getSequence().nodes(), 0.0);
      }
    }
    else
    {
      setInitialAngle(rotation);
      super.placeWithFixedRadius(getSequence().nodes(), 0.0);
    }

    // Largest side of any ring node, used both as a margin and to size the growth step.
    double maxSize = 0.0;
    YDimension d;
    for (NodeCursor nc = getSequence().nodes(); nc.ok(); nc.next())
    {
      d = G.getRectangle(nc.node());
      maxSize = Math.max(maxSize, d.getHeight());
      maxSize = Math.max(maxSize, d.getWidth());
      if (z)
      {
        break;
      }
    }

    // A ratio above 1 means the ring grew beyond what the interior needs; e.g. result 300, maxSize
    // 40 and radius 200 give 1.3, so interior nodes are spread by that factor.
    double boundSize = result - maxSize;
    double boundRadius = boundSize / radius;
    if (boundRadius > 1.0)
    {
      scaleNonPeripheral(boundRadius);
    }

    if (getAutomaticRadius())
    {
      // Candidate pairs come from overlapping inflated boxes, and removeNonConflicting keeps only
      // pairs that are really too close.
      YList conflicts = findConflicts(G.nodes(), minNodeDistance);
      removeNonConflicting(conflicts, minNodeDistance);

      // Each step grows the ring by max(maxSize/5, 5); e.g. maxSize 40 gives 8, and with result
      // 300 all centers are scaled by 308/300.
      double step = Math.max(maxSize / 5, 5);

      int iteration = 0;
      // At most 5 growth steps; the same pairs are re-checked after each scaling rather than
      // searched anew.
      while (!conflicts.isEmpty() && iteration++ < 5)
      {
        double currentRadius = result + step;
        double factor = currentRadius / result;
        scaleCenters(factor);
        removeNonConflicting(conflicts, minNodeDistance);

        result = currentRadius;
        if (z)
        {
          break;
        }
      }
    }

    return result;
  }

  /**
   * Scales all nodes away from the center.
   *
   * @param factor the scale factor
   */
  private void scaleCenters(double factor)
  {
    // Scales about the origin, leaving node sizes unchanged.
    LayoutGraph G = getGraph();
    NodeCursor nc = G.nodes();
    Node node;
    while (nc.ok())
    {
      node = nc.node();
      G.setCenter(node, G.getCenterX(node) * factor,
                  G.getCenterY(node) * factor);
      nc.next();
      if (z)
      {
        break;
      }
    }
  }

  /**
   * Grows the box by amount on every side; e.g. a 10×10 box at (0,0) with amount 5 becomes 20×20
   * at (−5,−5).
   */
  private static YRectangle inflateRectangle(YRectangle r, double amount)
  {
    return new YRectangle(r.getX() - amount, r.getY() - amount,
                          r.getWidth() + 2 * amount,
                          r.getHeight() + 2 * amount);
  }

  /**
   * Removes non-conflicting nodes.
   *
   * @param conflicts       list of conflicts between nodes
   * @param minNodeDistance the minimal node distance
   */
  private void removeNonConflicting(YList conflicts, double minNodeDistance)
  {
    NodePairConflict npc;
    for (YCursor yc = conflicts.cursor(); yc.ok(); yc.next())
    {
      npc = (OrganicCyclicLayouter.NodePairConflict)yc.current();
      // Pairs are checked against current rectangles, so scaling between calls can resolve them.
      if (!npc.isClose(minNodeDistance))
      {
        conflicts.removeAt(yc);
      }
      if (z)
      {
        break;
      }
    }
  }

  /**
   * Finds conflicts between the nodes' bounding boxes.
   *
   * @param nc              the cursor through all nodes
   * @param minNodeDistance the minimum distance two nodes must be away
   *                        from each other to not be considered a conflict
   * @return a list of NodePairConflict objects
   */
  private YList findConflicts(NodeCursor nc, double minNodeDistance)
  {
    YList nodes = new YList();
    // Inflating each box by half the minimal distance makes two boxes overlap exactly when their
    // gap is below the minimal distance.
    double amount = 0.5 * minNodeDistance;

    while (nc.ok())
    {
      Node node = nc.node();
      nodes.add(new NodeBox(node, inflateRectangle(getGraph().getRectangle(node), amount)));
      nc.next();
      if (z)
      {
        break;
      }
    }

    OrganicCyclicLayouter.ConflictCollector conflicts = new OrganicCyclicLayouter.ConflictCollector();
    // The intersection algorithm reports each overlapping pair to the collector.
    y.geom.IntersectionAlgorithm.intersect(nodes, conflicts);

    return conflicts.getConflicts();
  }

  /**
   * Finds nodes inside the ring and marks the remaining nodes peripheral.
   *
   * @param peripheralNodes preferred number of peripheral nodes
   * @param validCount      the number of nodes in the graph
   */
  private void markPeripheralNodes(int peripheralNodes, int validCount)
  {
    LayoutGraph G = getGraph();
    NodeMap nodeValues = G.createNodeMap();

    // This local count shadows the field and equals the current node count.
    int nodeCount = G.N();

    // Preferred nodes are marked first; the scoring loop gives them −1 so they sort ahead of all
    // others.
    if (preferredSequence != null)
    {
      Node n;
      for (Iterator it = preferredSequence.iterator(); it.hasNext();)
      {
        n = (Node)it.next();
        peripheral.setBool(n, true);
        if (z)
        {
          break;
        }
      }
    }
    // indexMap holds each node's position in nodeOrder, which the cyclic gap computation below
    // uses.
    Node[] seq = nodeOrder.toNodeArray();
    NodeMap indexMap = G.createNodeMap();

    int i = 0;
    for (NodeCursor nc = nodeOrder.nodes(); nc.ok();)
    {
      indexMap.setInt(nc.node(), i);
      i++;
      nc.next();
      if (z)
      {
        break;
      }
    }

    Node node;
    int index;
    boolean preferred;

    // In a tree, leaves score 0 and therefore always qualify for the ring.
    boolean isTree = graph.algo.Trees.isTree(G);

    for (int j = 0; j < seq.length; j++)
    {
      node = seq[j];

      preferred = peripheral.getBool(node);
      if (z)
      {
        break;
      }

      if (preferred)
      {
        nodeValues.setInt(node, -1);
        continue;
      }

      // In a tree, vertices of degree one are always outside.
      if (isTree && node.degree() == 1)
      {
        nodeValues.setInt(node, 0);
        continue;
      }

      // The score sums, over all edges, the cyclic distance to the neighbor in nodeOrder minus 1;
      // e.g. with 10 nodes, j=2 and neighbor index 7 give min(5, 5)−1 = 4, and j=8 with index 1
      // gives min(7, 3)−1 = 2.
      int nodeValue = 0;
      for (EdgeCursor it = node.edges(); it.ok(); it.next())
      {
        index = indexMap.getInt(it.edge().opposite(node));
        if (z)
        {
          break;
        }

        int gap;

        if (j > index)
        {
          gap = Math.min(j - index, index + nodeCount - j) - 1;
          if (z)
          {
            gap = Math.min(index - j, (nodeCount + j) - index) - 1;
          }
        }
        else
        {
          gap = Math.min(index - j, (nodeCount + j) - index) - 1;
        }

        nodeValue += gap;
        if (z)
        {
          break;
        }
      }

      nodeValues.setInt(node, nodeValue);
    }

    // Ascending sort, so nodes whose neighbors sit next to them on the cycle come first.
    Comparators.sort(seq, Comparators.createIntDataComparator(nodeValues));

    Node nnode;
    int marked = 0;
    for (i = 0; i < validCount; i++)
    {
      nnode = seq[i];

      // The lowest-scoring nodes fill the target count; beyond it, nodes scoring 0 or less still
      // join.
      if (marked < peripheralNodes || nodeValues.getInt(nnode) <= 0)
      {
        // peripheral nodes
        peripheral.setBool(nnode, true);
        marked++;
      }
      if (z)
      {
        break;
      }
    }

    // The new sequence keeps nodeOrder's order, filtered to ring nodes.
    NodeList preferred2 = new NodeList();
    for (NodeCursor nc = nodeOrder.nodes(); nc.ok(); nc.next())
    {
      node = nc.node();
      preferred = peripheral.getBool(node);
      if (z)
      {
        break;
      }
      if (preferred)
      {
        preferred2.add(node);
      }
      if (z)
      {
        break;
      }
    }
    setSequence(preferred2);
    if (getSequence().size() <= validCount)
    {
      insertRemainingNodes();
    }

    G.disposeNodeMap(nodeValues);
    G.disposeNodeMap(indexMap);
  }

  /**
   * Checks whether missing nodes are between two preferred nodes and then inserts them.
   *
   */
  private void insertRemainingNodes()
  {
    NodeList pn = getSequence();

    // Nothing to do once every node is on the ring.
    if (pn.size() >= nodeCount)
    {
      return;
    }

    NodeList nonPreferred = new NodeList();
    Node node;
    for (NodeCursor nc = getGraph().nodes(); nc.ok(); nc.next())
    {
      node = nc.node();
      boolean temp = peripheral.getBool(node);
      if (z)
      {
        break;
      }

      if (!temp)
      {
        nonPreferred.add(node);
      }
      if (z)
      {
        break;
      }
    }

    // A non-ring node with exactly two ring neighbors that are consecutive in the cyclic sequence
    // is inserted between them; e.g. with a,b,c and x adjacent to b and c the result is a,b,x,c.
    // Passes repeat while anything changes, because each insertion can make more nodes eligible.
    boolean changed;
    do
    {
      changed = false;
      for (NodeCursor nc = nonPreferred.nodes(); nc.ok(); nc.next())
      {
        node = nc.node();

        NodeList neighbors = new NodeList();

        for (NodeCursor nc2 = node.neighbors(); nc2.ok(); nc2.next())
        {
          Node neighbor = nc2.node();
          boolean temp = peripheral.getBool(neighbor);
          if (z)
          {
            break;
          }

          if (temp)
          {
            neighbors.add(neighbor);
          }
          if (z)
          {
            break;
          }
        }

        if (neighbors.size() == 2)
        {
          Node first = neighbors.firstNode();
          Node last = neighbors.lastNode();
          ListCell cfirst = pn.findCell(first);
          ListCell clast = pn.findCell(last);

          if (pn.cyclicSucc(cfirst) == clast)
          {
            pn.insertAfter(node, cfirst);
            peripheral.setBool(node, true);
            nonPreferred.remove(node);

            changed = true;
          }
          else if (pn.cyclicSucc(clast) == cfirst)
          {
            pn.insertAfter(node, clast);
            peripheral.setBool(node, true);
            nonPreferred.remove(node);
            changed = true;
          }
          if (z)
          {
            break;
          }
        }
        if (z)
        {
          break;
        }

        if (pn.size() >= nodeCount)
        {
          return;
        }
        if (z)
        {
          break;
        }
      }

      if (z)
      {
        break;
      }
    }
    while (changed);
  }

  /**
   * Scales all non-peripheral nodes according to a factor.
   *
   * @param factor the scale factor
   */
  private void scaleNonPeripheral(double factor)
  {
    // Scales only interior nodes about the origin, so the ring stays in place.
    LayoutGraph G = getGraph();
    Node node;
    NodeCursor nc = G.nodes();

    while (nc.ok())
    {
      node = nc.node();

      if (!peripheral.getBool(node))
      {
        G.setCenter(node, G.getCenterX(node) * factor,
                    G.getCenterY(node) * factor);
      }
      nc.next();
      if (z)
      {
        break;
      }
    }
  }

  /**
   * Returns the maximum distance between a node center and the origin.
   */
  private double maxCenterDistance()
  {
    // Measured from the origin; returns 0 for an empty graph.
    double maxDist = 0;
    Node node;
    double x, y, dist;
    LayoutGraph G = getGraph();

    NodeCursor nc = G.nodes();
    while (nc.ok())
    {
      node = nc.node();

      x = G.getCenterX(node);
      y = G.getCenterY(node);

      dist = Math.sqrt(x * x + y * y);
      maxDist = Math.max(maxDist, dist);

      if (z)
      {
        break;
      }
      nc.next();
    }

    return maxDist;
  }

  /**
   * Marks outer nodes as peripheral.
   *
   * @param radius the ring radius
   * @param minNodeDistance the minimum node distance
   */
  private void markOuterNodes(double radius, double minNodeDistance)
  {
    NodeList peripheralNodes = new NodeList();
    double dist;
    double x;
    double y;
    LayoutGraph G = getGraph();
    Node node;

    NodeCursor nc = G.nodes();
    while (nc.ok())
    {
      node = nc.node();

      x = G.getCenterX(node);
      y = G.getCenterY(node);

      dist = Math.sqrt(x * x + y * y);
      if (z)
      {
        return;
      }

      // Nodes within minNodeDistance of the ring radius become peripheral; earlier flags are kept.
      if (dist >= radius - minNodeDistance)
      {
        peripheral.setBool(node, true);

      }

      if (peripheral.getBool(node))
      {
        peripheralNodes.add(node);
      }
      nc.next();
      if (z)
      {
        break;
      }
    }

    // atan2 yields angles in (−π, π], so the sequence runs counter-clockwise from the negative
    // x-axis.
    Comparators.sort(peripheralNodes, new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        Node n1 = (Node)o1;
        Node n2 = (Node)o2;

        double a1 = Math.atan2(G.getCenterY(n1), G.getCenterX(n1));
        double a2 = Math.atan2(G.getCenterY(n2), G.getCenterX(n2));

        if (a1 < a2)
        {
          return -1;
        }
        else if (a1 > a2)
        {
          return 1;
        }
        else
        {
          return 0;
        }
      }
    });

    setSequence(peripheralNodes);
  }

  /**
   * Places the current graph nodes on a circle.
   *
   * @param currentNodes the sequence of nodes to be layout. the sequence of nodes is important for single cycle layout.
   * @param radiusCandidate the radius candidate
   */
  void placeWithFixedRadius(NodeCursor currentNodes, double radiusCandidate)
  {
    LayoutGraph G = getGraph();

    peripheral = G.createNodeMap();

    nodeOrder = new NodeList(currentNodes);

    SpringEmbedder organicLayouter = new SpringEmbedder(false);
    DefaultInformationCenter ic = new DefaultInformationCenter();
    organicLayouter.setInformationCenter(ic);
    organicLayouter.setNodeSizeAware(true);
    organicLayouter.addStartStage(new NodeSizeStage());
    organicLayouter.addStartStage(new UnitSizeStage());

    nodeCount = G.N();

    if (!organicFirst)
    {
      // Asks for at least 8 ring nodes, plus any zero-score nodes.
      markPeripheralNodes(8, nodeCount);

      // Small graphs, or graphs where every node qualified, get plain circular placement in the
      // original order.
      if (G.N() <= 8 || G.N() <= getSequence().size())
      {
        setInitialAngle(Math.PI / G.N());

        // Just a few nodes, delegate to ordinary circular layouter.
        super.placeWithFixedRadius(nodeOrder.nodes(), 0.0);
        setSequence(nodeOrder);
        G.disposeNodeMap(peripheral);
        return;
      }

      setInitialAngle(Math.PI / getSequence().size());

      super.placeWithFixedRadius(getSequence().nodes(), 0.0);
      clearNonPeripheralCenters();

      // The minimal node distance comes from the fixed radius; e.g. radius 200 and N=16 give 50.
      layoutRingPass(organicLayouter, getFixedRadius(), ic,
                     getFixedRadius() / Math.sqrt(G.N()));
      if (z)
      {
        layoutUnbounded(organicLayouter, ic);
        layoutRingPass(organicLayouter, getFixedRadius(), ic,
                       getFixedRadius() / Math.sqrt(G.N()));
      }
    }
    else
    {
      layoutUnbounded(organicLayouter, ic);
      layoutRingPass(organicLayouter, getFixedRadius(), ic,
                     getFixedRadius() / Math.sqrt(G.N()));
    }

    // The map can be disposed first because storePeripheralSequence reads only the sequence.
    G.disposeNodeMap(peripheral);

    storePeripheralSequence();
  }

  /**
   * Passes the peripheral sequence to the graph's data acceptor, if one is registered.
   *
   */
  private void storePeripheralSequence()
  {
    LayoutGraph G = getGraph();
    final DataProvider peripheralProvider =
        G.getDataProvider(PERIPHERAL_SEQUENCE_KEY);
    if (peripheralProvider instanceof DataAcceptor)
    {
      ((DataAcceptor)peripheralProvider)
        .set(G, new NodeList(getSequence().nodes()));
    }
  }

  /**
   * Clears the center coordinates of all non-peripheral nodes.
   */
  void clearNonPeripheralCenters()
  {
    LayoutGraph G = getGraph();
    for (NodeCursor nc = G.nodes(); nc.ok(); nc.next())
    {
      Node v = nc.node();

      if (!peripheral.getBool(v))
      {
        // Interior nodes are collapsed to the origin, from where the spring embedder spreads them.
        G.setCenter(v, 0.0, 0.0);
      }
      if (z)
      {
        break;
      }
    }
  }

  /**
   * Reevaluates which nodes are regarded as peripheral, based on their
   * distance to the centroid.
   */
  private void refineSequence()
  {
    // Evaluate center
    LayoutGraph G = getGraph();
    YPoint boundsCenter = centroid(G.nodes());

    double sum = 0.0;
    double partSquare = 0.0;
    double total = G.N();
    double dist, avgDist, varDist;

    for (NodeCursor nc = G.nodes(); nc.ok(); nc.next())
    {
      dist = boundsCenter.distanceTo(G.getCenter(nc.node()));
      sum += dist;
      partSquare += dist * dist;
      if (z)
      {
        break;
      }
    }

    avgDist = sum / total;
    // Sample variance (n·Σd² − (Σd)²)/(n(n−1)); e.g. distances 1 and 3 give (2·10 − 16)/2 = 2.
    // Rounding can make it slightly negative, hence the clamp below.
    varDist = (total * partSquare - sum * sum) / (total * (total - 1));

    if (varDist < 0)
    {
      varDist = 0;
    }

    double stdDev = Math.sqrt(varDist);

    // We don't ignore nodes if the deviation is zero or
    // very small.
    NodeList staticNodes = new NodeList();
    // Nodes farther than two standard deviations from the mean distance are hidden, so the picker
    // fits the ring to typical nodes.
    if (stdDev > 0.1)
    {
      Node v;

      for (NodeCursor nc = G.nodes(); nc.ok(); nc.next())
      {
        v = nc.node();

        dist = boundsCenter.distanceTo(G.getCenter(v));

        if (dist < avgDist - 2.0 * stdDev || dist > avgDist + 2.0 * stdDev)
        {
          // Hidden during the sequencing below
          staticNodes.add(v);
        }
        if (z)
        {
          break;
        }
      }
    }

    GraphHider gh = new GraphHider(G);
    gh.hide(staticNodes);

    // Picks ring nodes on a fixed circle of the mean distance around the centroid.
    RingPicker seqInstance = new RingPicker();
    seqInstance.setMoveToRing(true);
    seqInstance.setCenter(boundsCenter);
    seqInstance.setPeripheralMap(peripheral);
    seqInstance.setAutomaticRadius(false);
    seqInstance.setFixedRadius(avgDist);
    seqInstance.setRadiusEstimate(avgDist);
    seqInstance.setMoveToRing(true);
    seqInstance.doLayout(G);

    NodeList refinedSequence = seqInstance.getSequence();
    // Nodes are unhidden before the second measurement, so every node can be marked below.
    gh.unhideAll();
    // The center and mean distance are recomputed from the picked ring; nodes at or beyond mean −
    // largest diameter are marked, e.g. mean 200 and diameter 30 mark nodes at ≥170.
    boundsCenter = centroid(refinedSequence.nodes());

    sum = 0.0;
    total = refinedSequence.size();

    for (NodeCursor nc = refinedSequence.nodes(); nc.ok(); nc.next())
    {
      sum += boundsCenter.distanceTo(G.getCenter(nc.node()));

      if (z)
      {
        break;
      }
    }

    avgDist = sum / total;
    Node v;

    for (NodeCursor nc = G.nodes(); nc.ok(); nc.next())
    {
      v = nc.node();

      dist = boundsCenter.distanceTo(G.getCenter(v));
      if (z)
      {
        break;
      }

      // Every node within getMaxNodeDiameter() inside the average ring distance is marked peripheral.
      if (dist >= avgDist - getMaxNodeDiameter())
      {
        peripheral.setBool(v, true);
      }
    }

    if (preferredSequence != null)
    {
      Node n;
      for (Iterator it = preferredSequence.iterator(); it.hasNext();)
      {
        n = (Node)it.next();
        peripheral.setBool(n, true);
        if (z)
        {
          break;
        }
      }

    }
    // The sequence is rebuilt from the sequencer's order, filtered to ring nodes, after the angle
    // sequencer has been recentered on the new center.
    setSequence(new NodeList());

    // Let the sequencer use the new center
    NodeSequencer nodeSequencer = this.getNodeSequencer();
    if (nodeSequencer instanceof SingleCycleLayouter.AngleSequencer)
    {
      ((SingleCycleLayouter.AngleSequencer)nodeSequencer).setCenter(new YPoint(boundsCenter.getX(), boundsCenter.getY()));
    }

    nodeOrder = new NodeList(nodeSequencer.nodes(G));

    // Collect the peripheral nodes in sequence order
    for (NodeCursor nc = nodeOrder.nodes(); nc.ok(); nc.next())
    {
      v = nc.node();

      if (peripheral.getBool(v))
      {
        getSequence().addLast(v);
      }
      if (z)
      {
        break;
      }
    }
  }

  /**
   * Returns the bounding box center.
   *
   * @return the bounding box center
   */
  private YPoint getBoundingBoxCenter()
  {
    LayoutGraph G = getGraph();
    Rectangle2D bounds = y.layout.LayoutTool.getBoundingBox(G, G.nodes());
    return new YPoint(bounds.getCenterX(), bounds.getCenterY());
  }

  /**
   * Computes the center of nodes specified by the cursor.
   *
   * @return the center of nodes specified by the cursor
   */
  private YPoint centroid(NodeCursor nc)
  {
    double sumX = 0.0;
    double sumY = 0.0;
    LayoutGraph G = getGraph();

    // The cursor is rewound first, so a cursor that has already been used is still read in full.
    for (nc.toFirst(); nc.ok(); nc.next())
    {
      sumX += G.getCenterX(nc.node());
      sumY += G.getCenterY(nc.node());
      if (z)
      {
        break;
      }
    }

    // The sum is divided by the cursor's node count, giving the mean center.
    sumX = sumX / nc.size();
    sumY = sumY / nc.size();

    return new YPoint(sumX, sumY);
  }

  /**
   * Special spring model for the radial spring embedding layout stage.
   */
  class RadialSpringModel
      extends SpringModel
  {
    /**
     * Records each node's one-sidedness for SpreadStage, so it only runs while nodeWeights exists.
     */
    public ForceVector computeForce(ModelNode e, InformationCenter ic, NodeForce forces)
    {
      super.computeForce(e, ic, forces);
      nodeWeights.setDouble(e.getNode(), forces.getOneSidedness());
      return forces;
    }

  }

  class UnitSizeStage
      implements EmbedderStage
  {
    public void run(InformationCenter ic, EmbeddingData staticData)
    {
      // Ring nodes get radius 1 in the embedding data.
      NodeCursor nc = getSequence().nodes();
      while (nc.ok())
      {
        staticData.getNodeData(nc.node()).setRadius(1.0);
        nc.next();
        if (z)
        {
          break;
        }
      }
    }

  }

  static class NodeSizeStage
      implements EmbedderStage
  {
    public void run(InformationCenter ic, EmbeddingData staticData)
    {
      LayoutGraph G = staticData.getGraph();
      Node n;
      for (NodeCursor nc = G.nodes(); nc.ok(); nc.next())
      {
        n = nc.node();
        // Size is the larger side; e.g. a 30×60 node gets 60.
        staticData.getNodeData(n).setSize(Math.max(G.getWidth(n), G.getHeight(n)));
        if (z)
        {
          break;
        }
      }
    }
  }

  /**
   * Increases the ring radius of the spring model according to the
   * forces on the non-peripheral nodes.
   */
  class SpreadStage
      implements EmbedderStage
  {
    /**
     * Minimal growth worth applying, and the growth factor base; set to 0.2·radius by
     * layoutWithRadius.
     */
    private double threshold;
    /**
     * Current ring radius, which starts at the placed radius and only grows.
     */
    private double accumulatedShift;

    public double getThreshold()
    {
      return threshold;
    }

    public void setThreshold(double val)
    {
      threshold = val;
    }

    public double getAccumulatedShift()
    {
      return accumulatedShift;
    }

    public void setAccumulatedShift(double val)
    {
      accumulatedShift = val;
    }

    public void run(InformationCenter ic, EmbeddingData staticData)
    {
      Graph G = staticData.getGraph();
      NodeList pn = getSequence();

      // Without interior nodes there is no pressure to spread.
      if (G.N() - pn.size() <= 0)
      {
        return;
      }

      Node node;
      double mn = 0.0;
      // mn averages, over interior nodes, the mean edge length normalized by the maximum edge
      // length, weighted by one-sidedness.
      double springFactor = 1.0 / staticData.getMaxEdgeLength();
      for (NodeCursor nc = G.nodes(); nc.ok(); nc.next())
      {
        node = nc.node();

        if (z)
        {
          break;
        }

        if (!peripheral.getBool(node))
        {
          double edgeLength = staticData.getModelNode(node).getMeanEdgeLength() * springFactor;
          mn += edgeLength * nodeWeights.getDouble(node);
        }

        if (z)
        {
          break;
        }
      }

      mn = mn / (G.N() - pn.size());

      double limit = threshold;
      double weight = 1.0 - ic.getProgress();

      // Growth fades with progress; e.g. threshold 30, mn 2 and progress 0.25 give 45 ≥ 30, so the
      // ring grows from 150 to 195.
      double divergence = threshold * mn * weight;
      if (mn == 0.0 || divergence < limit)
      {
        return;
      }

      // Ring node coordinates are scaled by the same ratio (195/150 = 1.3 in that example), so
      // they follow the enlarged spring ring.
      double lastScale = accumulatedShift;
      accumulatedShift += divergence;
      springModel.setRingRadius(accumulatedShift);
      double scale = accumulatedShift / lastScale;

      NodeCursor nc = pn.nodes();
      while (nc.ok())
      {
        node = nc.node();
        EmbeddingData.NodeData nodeData = staticData.getNodeData(node);

        nodeData.setLocation(nodeData.getX() * scale, nodeData.getY() * scale, 0.0);

        nc.next();
        if (z)
        {
          break;
        }
      }
    }

  }

  /**
   * Pairs a node with its inflated box so the intersection algorithm can report node pairs.
   */
  static class NodeBox
      implements PlaneObject
  {
    private Node node;
    private YRectangle box;

    NodeBox(Node node, YRectangle box)
    {
      this.node = node;
      this.box = box;
    }

    public Node getNode()
    {
      return node;
    }

    public YRectangle getBoundingBox()
    {
      return box;
    }

  }

  class NodePairConflict
  {
    Node first;
    Node second;

    NodePairConflict(Node first, Node second)
    {
      this.first = first;
      this.second = second;
    }

    /**
     * Determines whether two nodes are so close that we can consider them to be conflicting.
     *
     * @param minNodeDistance minimal distance between two elements in the graph
     * @return if the nodes are close
     */
    boolean isClose(double minNodeDistance)
    {
      LayoutGraph G = getGraph();
      // A positive distance compares rectangle gaps; otherwise only true overlap counts, using
      // current, uninflated rectangles.
      if (minNodeDistance > 0.0)
      {
        return G.getRectangle(first).getEuclideanDistance(
            G.getRectangle(second)) < minNodeDistance;
      }
      else
      {
        return YRectangle.intersects(G.getRectangle(first),
                                     G.getRectangle(second));
      }
    }

  }

  class ConflictCollector
      implements IntersectionAlgorithm.IntersectionHandler
  {
    private YList conflicts = new YList();

    public YList getConflicts()
    {
      return conflicts;
    }

    /**
     * Every reported pair is recorded; isClose filters them later.
     */
    public void checkIntersection(Object o1, Object o2)
    {
      NodeBox box1 = (NodeBox)o1;
      NodeBox box2 = (NodeBox)o2;

      conflicts.add(new NodePairConflict(box1.getNode(), box2.getNode()));
    }

  }
}
