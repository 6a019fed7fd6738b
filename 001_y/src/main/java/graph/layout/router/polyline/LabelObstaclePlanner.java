/*
 * Turns the labels of routable edges into obstacles for the orthogonal path search. For each
 * routable edge that has label data, it reuses or searches a path for every request of the edge's
 * request group and cuts the path into RoutingSegment runs. It then sorts the labels into source,
 * middle and target groups and stacks each group into a LabelBundle beside a chosen segment. Next
 * it hides the routable edges, adds temporary fixed nodes for halos, node labels, group borders
 * and other edges' labels, and runs a partial layout that moves only the bundle nodes. Finally it
 * restores the graph and makes each moved bundle an obstacle that splits its request.
 * routeLabelObstacles replaces ambiguous descriptors that postProcessEdgeLabels later resets, so
 * the two must run in that order.
 */
package graph.layout.router.polyline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YCursor;
import y.base.YList;
import y.geom.YDimension;
import y.geom.YLineSegmentCursor;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.Direction;
import y.layout.EdgeLabelLayout;
import y.layout.EdgeLabelOrientationSupport;
import y.layout.EdgeLayout;
import y.layout.LabelLayoutData;
import y.layout.LabelLayoutKeys;
import y.layout.LayoutGraph;
import y.layout.NodeHalo;
import y.layout.NodeLabelLayout;
import y.layout.NodeLayout;
import y.layout.PortCandidate;
import y.layout.PreferredPlacementDescriptor;
import y.layout.grouping.GroupingKeys;
import app.layout.partial.PartialLayouter;
import y.util.Comparators;
import y.util.DataProviderAdapter;
import y.util.GraphHider;
import y.util.Maps;

/**
 * Planner of edge label obstacles.
 */
/* package */ class LabelObstaclePlanner {

    /**
     * Every member is static, so no instance is ever needed.
     */
    private LabelObstaclePlanner() {
    }

    /*
     * Executes obstacle(label) planning for the given configuration.
     * The labels of the edges are placed as bundles which then become obstacles for the path search.
     */
    /* package */
    static void routeLabelObstacles(PathSearchConfiguration routerConfig, EdgeLabelOrientationSupport labelOrientationSupport) {
        LayoutGraph graph = routerConfig.getGraph();
        final EdgeRouter router = routerConfig.getEdgeRouter();
        PathSearch pathSearch = router.getPathSearch();
        GraphPartition partition = router.getPartition();
        // The cast requires the partition to be backed by a DynamicObstacleDecomposition, because
        // the bundle obstacles built at the end are inserted into it.
        DynamicObstacleDecomposition decomp = (DynamicObstacleDecomposition) partition.getPartition();
        final RoutingBundleManager bundleManager = routerConfig.getRoutingBundleManager();

        // get is called on this provider without a null check whenever a routable edge exists, so
        // the graph must carry it in that case.
        DataProvider labelLayoutDp =
                graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);

        // Bundles are appended edge by edge and, within an edge, in group order source, middle,
        // target; the final loop walks them backwards.
        YList bundles = new YList();
        // One context serves all edges; the current edge and request are set on it before each
        // search.
        PathSearchContext searchContext = new PathSearchContext(pathSearch, pathSearch.configuration);

        //replace ambiguous preferred placement descriptors
        labelOrientationSupport.replaceAmbiguousLabelDescriptors(graph);
        // First pass: build the label bundles of every routable edge that has labels.
        for (final EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();

            //skip edges that are not to be processed
            if (!bundleManager.isRoutable(e)) {
                continue;
            }

            Object labelData = labelLayoutDp.get(e);
            // Edges without label data, or with an empty array, get no bundle.
            if (labelData == null || ((LabelLayoutData[]) labelData).length == 0) {
                continue;
            }

            searchContext.setCurrentEdge(e);

            // The requests of the group run from source to target: the near-source and near-target
            // counts use the first request's source and the last request's target.
            PathRequestGroup requestGroup = bundleManager.getRequestGroup(e, partition);
            //split the paths into routing segments
            List pathPieceLists[] = new List[requestGroup.getRequests().size()];
            double pathPieceListLengths[] = new double[pathPieceLists.length];
            // When the edge is routed reversed, this flag is passed on as the swap flag, so source
            // and target groups and the sides of the path are exchanged.
            boolean leftOfEdge = bundleManager.isReversed(e);
            double pathLength = 0;
            // Counts all segments of the first path and one fewer for each later path. Example:
            // paths of 3 and 2 segments give 3 + 1 = 4. partitionLabels uses it to decide whether
            // the path is too short for end placement.
            int labelNumberRoughFactor = 0;
            // Carried from one request to the next: the mirror of the last entrance direction of
            // the previous path is handed to the next search.
            Direction enterDirection = null;

            for (int i = 0; i < pathPieceLists.length; i++) {
                PathRequest request = (PathRequest) requestGroup.getRequests().get(i);
                Path pathCandidate = request.getFoundPath();
                // A path found earlier is reused; only requests without one trigger a new search.
                if (pathCandidate != null) {
                    pathCandidate = request.getFoundPath(); //no fresh search
                }

                else {
                    searchContext.setCurrentRequest(request);
                    pathCandidate = pathSearch.createPathFinder().find(searchContext, enterDirection);
                }

                enterDirection = pathCandidate.getEntrance(pathCandidate.length() - 1).getEnterDirection().getMirror();
                // The segment list of each request is kept by request index, so the placement
                // below can pick a request and a segment inside it.
                List pieceList = createSegmentsForPath(pathCandidate);
                pathPieceLists[i] = pieceList;
                if (i == 0) {
                    labelNumberRoughFactor += pieceList.size();
                } else {
                    labelNumberRoughFactor += pieceList.size() - 1;
                }

                // The length of a request's path is the sum of the distances of its segments;
                // pathLength sums all requests.
                double lengthForList = 0;
                for (int j = 0; j < pieceList.size(); j++) {
                    lengthForList += ((RoutingSegment) pieceList.get(j)).getDistance();
                }
                pathPieceListLengths[i] = lengthForList;
                pathLength += lengthForList;
            }

            //sort labels into groups depending on their preferredplacementdescriptors
            List bundledLabelPositions[] = partitionLabels((LabelLayoutData[]) labelData, pathLength, labelNumberRoughFactor, leftOfEdge);

            // Group index 0 holds source labels, 1 middle labels and 2 target labels; empty groups
            // make no bundle.
            for (int targetPosDef = 0; targetPosDef < bundledLabelPositions.length; targetPosDef++) {

                if (bundledLabelPositions[targetPosDef].isEmpty()) {
                    continue;
                }

                int pathPieceListToTake = 0;
                double factorToTake = 0.0;
                double lengthFactor = 0.0;
                RoutingSegment routableRectToTake = null;

                // A source group sits on the first segment of the chosen request. With start
                // distance 0 and factor 0.5 the centre lies at half the bundle length plus 0.5
                // from the segment start, so the bundle begins just after it. Example: bundle
                // length 40 gives a centre at 20.5.
                if (targetPosDef == 0) {
                    //place at source -> use first element
                    pathPieceListToTake = countLabelsNearSource(requestGroup, bundledLabelPositions[targetPosDef]);
                    routableRectToTake = (RoutingSegment) pathPieceLists[pathPieceListToTake].get(0);
                    factorToTake = 0.0;
                    lengthFactor = 0.5;
                } else if (targetPosDef == 2) {
                    //place at target -> use last element
                    pathPieceListToTake = countLabelsNearTarget(requestGroup, bundledLabelPositions[targetPosDef]);
                    // A target group sits on the last segment. Starting at its full distance with
                    // factor -0.5 pulls the centre back by half the bundle length plus 0.5, so the
                    // bundle ends just before the segment end.
                    routableRectToTake = (RoutingSegment) pathPieceLists[pathPieceListToTake].get(pathPieceLists[pathPieceListToTake].size() - 1);
                    factorToTake = routableRectToTake.getDistance();
                    lengthFactor = -0.5;
                } else {
                    //place in the middle of the path
                    double halfPath = pathLength / 2;
                    // Walks the requests, subtracting each path length until one reaches the
                    // remaining half. Example: lengths 30 and 50 give half 40; 30 is short, so
                    // half becomes 10 and request 1 is taken.
                    while (pathPieceListToTake < pathPieceListLengths.length) {
                        if (pathPieceListLengths[pathPieceListToTake] >= halfPath) {
                            break;
                        }
                        halfPath -= pathPieceListLengths[pathPieceListToTake];
                        pathPieceListToTake++;
                    }

                    List pieceList = pathPieceLists[pathPieceListToTake];
                    // The last segment is the default; the loop then finds the segment holding the
                    // remaining half-length and leaves the offset inside it. Example continued:
                    // segments 5 and 45, so 5 is subtracted and the second segment is taken at
                    // offset 5.
                    RoutingSegment currentRectangle = (RoutingSegment) pieceList.get(pathPieceLists[pathPieceListToTake].size() - 1);
                    for (int j = 0; j < pieceList.size(); j++) {
                        RoutingSegment routingSegment = (RoutingSegment) pieceList.get(j);
                        double distance = routingSegment.distance;

                        if (distance > halfPath) {
                            currentRectangle = routingSegment;
                            break;
                        } else if (distance == halfPath) {
                            currentRectangle = routingSegment;
                            break;
                        } else {
                            halfPath -= routingSegment.distance;
                        }

                    }
                    factorToTake = halfPath;
                    // Factor 0 centres the bundle on the midpoint itself.
                    lengthFactor = 0.0;
                    routableRectToTake = currentRectangle;
                }

                // The request of the chosen path piece is the one the bundle's obstacle splits
                // later.
                PathRequest request = (PathRequest) requestGroup.getRequests().get(pathPieceListToTake);

                //create label bundle on the positions according to the pieceList
                LabelBundle bundle = createLabelBundle(graph, bundledLabelPositions[targetPosDef],
                        routableRectToTake, labelOrientationSupport, factorToTake, lengthFactor,
                        router.getGrid(), leftOfEdge);

                bundle.request = request;
                bundle.requestGroup = requestGroup;
                // Bounds cover the request's endpoints, the bundle rectangle and every segment of
                // that piece, widened by the bundle size on each side.
                bundle.bounds = computeRequestBounds(request, pathPieceLists[pathPieceListToTake], new YRectangle(bundle.getLocation2(), bundle.getSize()));
                bundles.add(bundle);
            }
        }

        // Hidden edges are absent while the partial layout runs and come back through unhideAll.
        GraphHider hider = new GraphHider(graph);
        // Collects every temporary obstacle node; bundle nodes are not in it and are removed
        // separately after their positions are read.
        NodeList nodesToRemoveFromGraph = new NodeList();
        // Taken before any temporary node exists, so only the graph's own nodes get halo, node
        // label and group border obstacles.
        Node nodes[] = graph.getNodeArray();

        //hide all processed edges -> they will return
        HashSet traversedEdgeGroups = new HashSet();
        for (final EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            // Routable edges are hidden so they do not count as fixed geometry during the partial
            // layout.
            if (bundleManager.isRoutable(edge)) {
                hider.hide(edge);

                //add the intermediate routing points as small obstacles
                List labelAreas = bundleManager.getEdgeLayoutDescriptor(edge).getIntermediateRoutingPoints();
                if (labelAreas != null && !labelAreas.isEmpty()) {
                    YPoint currentPoint;
                    // For each intermediate routing point the body reads the point, then the
                    // update clause adds a 1 by 1 node centred on it. Example: point (10, 20)
                    // gives a node at (9.5, 19.5).
                    for (Iterator labelAreasCursor = labelAreas.iterator(); labelAreasCursor.hasNext(); nodesToRemoveFromGraph.add(createObstacleNode(graph, bundleManager, currentPoint.getX() - 0.5, currentPoint.getY() - 0.5, 1, 1))) {
                        currentPoint = (YPoint) labelAreasCursor.next();
                    }

                }
                // Routable edges get no label obstacles here; their labels are handled by the
                // bundles.
                continue;
            }

            //create obstacles for explicit edge labels
            if (router.isConsiderEdgeLabelsEnabled() || router.isIntegratedEdgeLabelingEnabled()) {
                EdgeLabelLayout[] labels = graph.getEdgeLabelLayout(edge);
                if (labels == null) {
                    continue;
                }

                EdgeLayout el = graph.getEdgeLayout(edge);
                NodeLayout source = graph.getNodeLayout(edge.source());
                NodeLayout target = graph.getNodeLayout(edge.target());

                for (int i = 0; i < labels.length; i++) {
                    // The padded label box with padding 0 gives each obstacle's exact area.
                    YRectangle box = EdgeLabelGeometry.createPaddedLabelBounds(labels[i], el, source, target, 0.0);
                    // A point node is created first and then resized and moved onto the label box.
                    Node n = bundleManager.createPointNode(YPoint.ORIGIN);
                    nodesToRemoveFromGraph.add(n);
                    graph.setSize(n, box);
                    graph.setLocation(n, box.getLocation());
                }
            }
        }
        DataProvider groupDp = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
        DataProvider ignoreDp = graph.getDataProvider(LabelLayoutKeys.IGNORE_LABEL_KEY);
        // Each of these providers may be absent and is checked before use.
        DataProvider haloDp = graph.getDataProvider(NodeHalo.NODE_HALO_DPKEY);

        //create obstacles for existing nodes
        for (int j = 0; j < nodes.length; j++) {
            final Node currentNode = nodes[j];
            NodeLayout nl = graph.getNodeLayout(currentNode);

            //create obstacles for node halo
            if (haloDp != null && (groupDp == null || !groupDp.getBool(currentNode))) {
                NodeHalo halo = (NodeHalo) haloDp.get(currentNode);
                if (halo != null && !NodeHalo.ZERO_HALO.equals(halo)) {
                    nodesToRemoveFromGraph.add(createObstacleNode(graph, bundleManager, nl.getX() - halo.left, nl.getY() - halo.top,
                            nl.getWidth() + halo.left + halo.right, nl.getHeight() + halo.top + halo.bottom));
                }
            }

            //create obstacles for existing node labels
            if (router.isConsiderNodeLabelsEnabled()) {
                NodeLabelLayout[] nlls = graph.getNodeLabelLayout(currentNode);
                if (nlls != null) {
                    for (int nll = 0; nll < nlls.length; nll++) {
                        NodeLabelLayout nodeLabelLayout = nlls[nll];
                        // Node labels flagged by the ignore provider make no obstacle.
                        if (ignoreDp == null || !ignoreDp.getBool(nodeLabelLayout)) {
                            nodesToRemoveFromGraph.add(createObstacleNodeFromRect(graph, bundleManager, NodeLabelObstacleExtension.getLabelBox(nodeLabelLayout, nl)));
                        }
                    }

                }
            }

            //create obstacles for group node borders
            if (groupDp != null && groupDp.getBool(currentNode)) {

                //add the four borders of a group node as obstacles
                nodesToRemoveFromGraph.add(createObstacleNode(graph, bundleManager,
                        nl.getX(), nl.getY() - 1, nl.getWidth(), 2));
                nodesToRemoveFromGraph.add(createObstacleNode(graph, bundleManager,
                        nl.getX() + nl.getWidth() - 1, nl.getY(), 2, nl.getHeight()));
                nodesToRemoveFromGraph.add(createObstacleNode(graph, bundleManager,
                        nl.getX(), nl.getY() + nl.getHeight() - 1, nl.getWidth(), 2));
                nodesToRemoveFromGraph.add(createObstacleNode(graph, bundleManager,
                        nl.getX() - 1, nl.getY(), 2, nl.getHeight()));

                // The remaining edges at a group node are not hidden, so each of their line
                // segments becomes a fixed node with the segment's bounding box.
                for (EdgeCursor ec = currentNode.edges(); ec.ok(); ec.next()) {
                    Edge e = ec.edge();
                    if (traversedEdgeGroups.add(e)) {
                        YLineSegmentCursor lsc = graph.getPath(e).lineSegments();
                        while (lsc.ok()) {
                            Node n = createObstacleNodeFromRect(graph, bundleManager, lsc.lineSegment().getBoundingBox());
                            nodesToRemoveFromGraph.add(n);
                            lsc.next();
                        }
                    }
                }
            }
        }

        //collect all nodes enabling to move them after planning
        NodeMap nodeLabelMap = Maps.createHashedNodeMap();
        NodeMap nodeObstacleBoundsMap = Maps.createHashedNodeMap();
        HashMap nodesToBundleMap = new HashMap();
        //by placing temporary nodes in the graph representing the label bundles
        for (YCursor labelCursor = bundles.cursor(); labelCursor.ok(); labelCursor.next()) {
            LabelBundle bund = (LabelBundle) labelCursor.current();
            //insert a node for the label bundle

            final Node n = bundleManager.createPointNode(YPoint.ORIGIN);
            graph.setSize(n, bund.getSize());
            graph.setLocation(n, bund.getLocation2());
            nodesToBundleMap.put(bund, n);
            nodeLabelMap.set(n, bund);

            // Stores the edge's source and target bounds for this bundle node, but leaves out
            // either one when the other contains it. Equal bounds contain each other, so neither
            // is stored.
            YList obstacleBounds = new YList();
            YRectangle srcBounds = bund.requestGroup.getFirstRequest().getSource().getBounds();
            YRectangle tgtBounds = bund.requestGroup.getLastRequest().getTarget().getBounds();
            if (!srcBounds.contains(tgtBounds)) {
                obstacleBounds.add(srcBounds);
            }
            if (!tgtBounds.contains(srcBounds)) {
                obstacleBounds.add(tgtBounds);
            }
            nodeObstacleBoundsMap.set(n, obstacleBounds);

        }

        // Not used again in this method; createLabelBundle already snapped each bundle with the
        // router's grid.
        Grid grid = router.getGrid();
        //The labels are to be placed by partial mode algorithm.
        PartialLayouter layouter = new PartialLayouter();

        //Information for the partial layouter, so that only the nodes representing
        //labelbundles are moved during the planning process.
        DataProvider previousCPDP = graph.getDataProvider(PartialLayouter.PARTIAL_NODES_DPKEY);
        // Only nodes that map to a bundle report true, so the layouter moves the bundle nodes and
        // leaves all others fixed.
        graph.addDataProvider(PartialLayouter.PARTIAL_NODES_DPKEY, new DataProviderAdapter() {
            public boolean getBool(Object object) {
                return nodeLabelMap.get(object) != null;
            }
        });
        layouter.setComponentAssignmentStrategy((byte) 0);
        layouter.setPositioningStrategy((byte) 3);
        //configure the time restrictions
        layouter.setMaximalDuration(router.getMaximumDuration());
        layouter.setMinimalNodeDistance(3);
        //run partial layouter.
        layouter.doLayout(graph);

        //restore information for partial layouter -> reflects initial state
        if (previousCPDP != null) {
            // Restores whatever the caller had registered, or removes the key if there was none.
            graph.addDataProvider(PartialLayouter.PARTIAL_NODES_DPKEY, previousCPDP);
        } else {
            graph.removeDataProvider(PartialLayouter.PARTIAL_NODES_DPKEY);
        }

        //now we can insert edges into the graph again
        hider.unhideAll();
        //...and remove the fictitious nodes
        for (NodeCursor c = nodesToRemoveFromGraph.nodes(); c.ok(); c.next()) {
            // Deletes the temporary obstacle nodes; the bundle nodes are still in the graph and
            // are read in the next loop.
            graph.removeNode(c.node());
        }

        // Looked up by its string key; it may be absent and is passed on as it is.
        DataProvider crossingCostDP = graph.getDataProvider("y.layout.router.polyline.EdgeRouter.LABEL_CROSSING_COST_FACTOR_DPKEY");

        // The partition margin serves as the unit for inserting obstacles into the decomposition.
        double gridUnit = partition.getMargin();

        //create an obstacle for every bundle and connect the requests to it.
        YCursor c = bundles.cursor();
        // Bundles are handled last to first, so for each edge the target group is split before the
        // middle and source groups.
        for (c.toLast(); c.ok(); c.prev()) {
            LabelBundle bund = (LabelBundle) c.current();
            Node n = (Node) nodesToBundleMap.get(bund);
            // Moving the bundle to its node's new location shifts every label by the offset the
            // layouter applied.
            bund.moveTo(graph.getLocation(n));
            graph.removeNode(n);

            EdgeLabelGeometry.LabelCostData bundleInfo = EdgeLabelGeometry.createLabelData(bund, crossingCostDP);
            YRectangle rect = new YRectangle(bund.getLocation2(), bund.getSize());

            // The obstacle is 1 unit larger than the bundle on each side. Example: a bundle at
            // (10, 20) sized 30 by 8 gives (9, 19) sized 32 by 10.
            Obstacle obstacle = partition.createObstacle(new YRectangle(
                    rect.getX() - 1, rect.getY() - 1,
                    rect.getWidth() + 2, rect.getHeight() + 2), bundleInfo);

            decomp.addObstacle(obstacle, gridUnit);

            PathRequest oldRequest = bund.request;
            // The split gives a new request after the obstacle; the old request now ends at the
            // bundle's first port and the new one starts at its second port.
            PathRequest request = bund.requestGroup.split(oldRequest, obstacle);

            oldRequest.setTargetPortCandidates(createPortCandidates(bund, true));
            request.setSourcePortCandidates(createPortCandidates(bund, false));
            // Zero minimal segment lengths let both paths attach right at the bundle ports.
            request.getDescriptor().setMinimalFirstSegmentLength(0);
            oldRequest.getDescriptor().setMinimalLastSegmentLength(0);
        }
    }

    /**
     * Returns the index of the request to place source labels at, i.e. the number of
     * routing points that lie close to the source node of the addressed edge.
     */
    private static int countLabelsNearSource(PathRequestGroup requestGroup, List theLabels) {
        // Each join point close to the source moves the source group one request further. With no
        // join points the result is 0, the first request.
        int retVal = 0;

        List joinPoints = requestGroup.getJoinPoints();
        if (joinPoints != null && !joinPoints.isEmpty()) {
            YRectangle sourceRect = requestGroup.getFirstRequest().getSource().getBounds();
            for (Iterator pathIterator = joinPoints.iterator(); pathIterator.hasNext(); ) {
                YPoint accessPoint = (YPoint) pathIterator.next();
                YRectangle pathRect =
                        new YRectangle(accessPoint.getX(), accessPoint.getY(), 1, 1);

                // Close means within the group's total label length plus 10. Example: one 10 by 20
                // label gives 20 × √2 ≈ 28.3, so the limit is about 38.3. Every join point is
                // tested, not only the leading ones.
                if (sourceRect.getEuclideanDistance(pathRect) < (totalListLabelLength(theLabels) + 10.0)) {
                    retVal++;
                }
            }
        }

        return retVal;
    }

    /**
     * Returns the index of the request to place target labels at, i.e. the last index reduced by
     * the number of routing points that lie close to the target node of the addressed edge.
     */
    private static int countLabelsNearTarget(PathRequestGroup requestGroup, List theLabels) {
        // Starts at the last request index and steps back once for each join point close to the
        // target. A group with one request and no join points gives 0.
        int retVal = requestGroup.getRequests().size() - 1;

        List joinPoints = requestGroup.getJoinPoints();
        if (joinPoints != null && !joinPoints.isEmpty()) {
            YRectangle targetRect = requestGroup.getLastRequest().getTarget().getBounds();
            for (int i = joinPoints.size() - 1; i >= 0; i--) {
                YPoint accessPoint = (YPoint) joinPoints.get(i);
                YRectangle pathRect =
                        new YRectangle(accessPoint.getX(), accessPoint.getY(), 1, 1);

                if (targetRect.getEuclideanDistance(pathRect) < (totalListLabelLength(theLabels) + 10.0)) {
                    retVal--;
                }
            }
        }

        return retVal;
    }

    /**
     * Returns a list holding a single port candidate at one of the two connection points
     * of the given bundle.
     */
    private static List createPortCandidates(LabelBundle theBundle, boolean theSideFlag) {

        // The first port uses the mirrored direction and the second the bundle direction. Example:
        // a bundle running RIGHT gets WEST for the first port and EAST for the second. Any
        // direction other than UP, RIGHT or DOWN maps to WEST.
        Direction dir = theBundle.getDirection();
        if (theSideFlag) {
            dir = dir.getMirror();
        }

        int side;
        if (dir == Direction.UP) {
            side = PortCandidate.NORTH;
        } else if (dir == Direction.RIGHT) {
            side = PortCandidate.EAST;
        } else if (dir == Direction.DOWN) {
            side = PortCandidate.SOUTH;
        } else {
            side = PortCandidate.WEST;
        }

        List retVal = new ArrayList(1);
        // The ports are the offsets set in createLabelBundle, measured from the bundle centre;
        // moveTo does not change them.
        YPoint p = theSideFlag ? theBundle.getFirstPort() : theBundle.getSecondPort();
        retVal.add(PortCandidate.createCandidate(p.getX(), p.getY(), side));

        return retVal;
    }

    /**
     * Post-processes the labels of all processed edges and resets the ambiguous label descriptors.
     */
    /* package */
    static void postProcessEdgeLabels(PathSearchConfiguration config,
                                      EdgeLabelOrientationSupport labelOrientationSupport) {
        // Runs after routing: it post-processes every label of each routable edge and then resets
        // the descriptors that routeLabelObstacles replaced.
        LayoutGraph graph = config.getGraph();
        DataProvider labelLayoutDp =
                graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
        RoutingBundleManager bundleManager = config.getRoutingBundleManager();

        EdgeCursor ec;
        for (ec = graph.edges(); ec.ok(); ec.next()) {
            Edge e = ec.edge();

            //skip edges that are not to be processed
            if (!bundleManager.isRoutable(e)) {
                continue;
            }

            LabelLayoutData labelData[] = (LabelLayoutData[])
                    labelLayoutDp.get(e);
            // Edges with no label data are skipped; an empty array just does nothing.
            if (labelData == null) {
                continue;
            }

            //post-process all labels of the edge
            for (int labelNr = 0; labelNr < labelData.length; labelNr++) {
                labelOrientationSupport.postProcessLabel(graph, labelData[labelNr]);
            }
        }

        //restore the original ambiguous descriptors
        labelOrientationSupport.resetAmbiguousLabelDescriptors(graph);
    }

    /**
     * Creates and returns a label bundle matching the specified information about a routable
     * rectangle belonging to a paths segmented rectangle sequence.
     *
     * @param graph            the graph containing the labels and nodes
     * @param theLabels        the list of labels to be placed
     * @param theRoutableRect  the routable rect to place the labels
     * @param startDistance    the distance along the routable rect at which the bundle is placed
     * @param lengthFactor     factor of the bundle length by which the bundle is shifted along the routable rect
     * @param grid             the grid to snap the bundle to, may be <code>null</code>
     * @param rightOfEdge      true if left and right of the edge are swapped, false otherwise
     */
    private static LabelBundle createLabelBundle(LayoutGraph graph,
                                                 List theLabels,
                                                 RoutingSegment theRoutableRect,
                                                 EdgeLabelOrientationSupport labelOrientationSupport,
                                                 double startDistance,
                                                 double lengthFactor,
                                                 Grid grid,
                                                 boolean rightOfEdge) {
        // All placement is done in the segment's direction.
        final Direction dir = theRoutableRect.getDirection();
        // Space left between consecutive labels along the path.
        final double gap = 5;

        List placedNorthOrWestLabels = new ArrayList(10);
        List placedSouthOrEastLabels = new ArrayList(10);
        List placedOnEdgeLabels = new ArrayList(10);

        // determine nominal label length orthogonal to edge
        double onBottom = 0;
        double onTop = 0;
        double onEdge = 0;

        // determine maximal label lengths
        for (Iterator it = theLabels.iterator(); it.hasNext(); ) {
            LabelLayoutData labelData = (LabelLayoutData) it.next();

            // let the orientation support adjust the preferred placement descriptor
            labelOrientationSupport.preProcessLabel(graph, labelData, rightOfEdge ? dir.getMirror() : dir);

            PreferredPlacementDescriptor descriptor = labelData.getPreferredPlacementDescriptor();
            double length = labelExtent(labelData, dir) + labelGap(labelData);

            if (descriptor.isOnEdge()) {
                onEdge = Math.max(onEdge, length);

            } else if (descriptor.isLeftOfEdge() ^ rightOfEdge) {
                onBottom = Math.max(onBottom, length);

            } else {
                // placed on the other side of the edge
                onTop = Math.max(onTop, length);
            }
        }

        // compensate on-edge label length for other sides
        if (onEdge > onBottom * 2) {
            onBottom = onEdge / 2;
        }

        if (onEdge > onTop * 2) {
            onTop = onEdge / 2;
        }

        // define processing order
        byte order[];

        // Labels are placed group by group in this placement-code order; the swap flag reverses
        // the sequence.
        if (rightOfEdge) {
            order = new byte[]{2, 0, 4, 1};
        } else {
            order = new byte[]{1, 4, 0, 2};
        }

        //place labels in the defined order.
        double sn = 0;
        double we = 0;

        for (int i = 0; i < order.length; i++) {
            final byte position = order[i];
            placedNorthOrWestLabels.clear();
            placedSouthOrEastLabels.clear();
            placedOnEdgeLabels.clear();

            for (final Iterator it = theLabels.iterator(); it.hasNext(); ) {
                final LabelLayoutData labelData = (LabelLayoutData) it.next();
                final PreferredPlacementDescriptor descriptor =
                        labelData.getPreferredPlacementDescriptor();

                // Only labels whose code matches the current pass are placed in it.
                if (placementCode(descriptor) != position) {
                    continue;
                }

                if (descriptor.isOnEdge()) {
                    placedOnEdgeLabels.add(labelData);
                } else if (descriptor.isLeftOfEdge() ^ rightOfEdge) {
                    placedNorthOrWestLabels.add(labelData);
                } else {
                    placedSouthOrEastLabels.add(labelData);
                }
            }

            //top labels
            for (int j = 0; j < placedNorthOrWestLabels.size(); j++) {
                LabelLayoutData labelData = (LabelLayoutData) placedNorthOrWestLabels.get(j);
                // Labels are stacked along the path from sn. Example: going DOWN with heights 10
                // and 12 and no edge distance, they go to y 0 and y 15, and sn ends at 32.
                if (Direction.DOWN.equals(dir)) {
                    labelData.setLocation(labelGap(labelData), sn);
                    sn += labelData.getHeight() + gap;
                } else if (Direction.UP.equals(dir)) {
                    // For UP and LEFT the counter moves back by the label size before placing, so
                    // the label's far corner meets the previous label with the gap between.
                    sn -= labelData.getHeight();
                    labelData.setLocation(-labelExtent(labelData, dir) - labelGap(labelData), sn);
                    sn -= gap;
                } else if (Direction.RIGHT.equals(dir)) {
                    labelData.setLocation(sn, -labelExtent(labelData, dir) - labelGap(labelData));
                    sn += labelData.getWidth() + gap;
                } else if (Direction.LEFT.equals(dir)) {
                    sn -= labelData.getWidth();
                    labelData.setLocation(sn, labelGap(labelData));
                    sn -= gap;
                }
            }

            //bottom labels
            for (int j = 0; j < placedSouthOrEastLabels.size(); j++) {
                LabelLayoutData labelData = (LabelLayoutData) placedSouthOrEastLabels.get(j);
                // The other side uses its own counter, so the two sides stack independently and
                // may end at different lengths.
                if (Direction.DOWN.equals(dir)) {
                    labelData.setLocation(-labelExtent(labelData, dir) - labelGap(labelData), we);
                    we += labelData.getHeight() + gap;
                } else if (Direction.UP.equals(dir)) {
                    we -= labelData.getHeight();
                    labelData.setLocation(labelGap(labelData), we);
                    we -= gap;
                } else if (Direction.RIGHT.equals(dir)) {
                    labelData.setLocation(we, labelGap(labelData));
                    we += labelData.getWidth() + gap;
                } else if (Direction.LEFT.equals(dir)) {
                    we -= labelData.getWidth();
                    labelData.setLocation(we, -labelExtent(labelData, dir) - labelGap(labelData));
                    we -= gap;
                }
            }

            //on edge labels
            for (int j = 0; j < placedOnEdgeLabels.size(); j++) {
                final LabelLayoutData labelData = (LabelLayoutData) placedOnEdgeLabels.get(j);

                if (Direction.DOWN.equals(dir)) {
                    // An on-edge label starts past the longer side, is centred across the path,
                    // and then both counters continue after it. Example: RIGHT with sn 40, we 25
                    // and a label 20 by 10 puts it at (40, -5) and sets both counters to 65.
                    double pos = Math.max(sn, we);
                    labelData.setLocation(-labelExtent(labelData, dir) * 0.5, pos);
                    sn = pos + labelData.getHeight() + gap;
                    we = sn;
                } else if (Direction.UP.equals(dir)) {
                    double pos = Math.min(sn, we);
                    labelData.setLocation(-labelExtent(labelData, dir) * 0.5,
                            pos - labelData.getHeight());
                    sn = pos - labelData.getHeight() - gap;
                    we = sn;
                } else if (Direction.RIGHT.equals(dir)) {
                    double pos = Math.max(sn, we);
                    labelData.setLocation(pos, -labelExtent(labelData, dir) * 0.5);
                    sn = pos + labelData.getWidth() + gap;
                    we = sn;
                } else if (Direction.LEFT.equals(dir)) {
                    double pos = Math.min(sn, we);
                    labelData.setLocation(pos - labelData.getWidth(), -labelExtent(labelData, dir) * 0.5);
                    sn = pos - labelData.getWidth() - gap;
                    we = sn;
                }
            }
        }

        //size of the bundle along and across the path piece
        double maxSize = Math.max(Math.abs(sn), Math.abs(we));
        double len = dir.isHorizontal() ? maxSize : onBottom + onTop;
        double width = dir.isHorizontal() ? onBottom + onTop : maxSize;
        double pointlen = len / 2;
        double pointwidth = width / 2;

        // The centre is measured on the segment as start distance plus factor times (1 + bundle
        // length along the path). Example: RIGHT, start 0, factor 0.5, len 65 gives 33.
        YPoint center = theRoutableRect.pointAt(startDistance + lengthFactor * (1.0 + (dir.isHorizontal() ? len : width)));

        //ports relative to the bundle, relative bundle location and absolute bundle location
        YPoint firstPort;
        YPoint secondPort;
        YPoint relativeLocation;
        YPoint location;
        // The ports lie on the path line at the bundle's entry and exit ends, relative to the
        // bundle centre. Example: RIGHT with len 65, width 25 and onBottom 15 gives ports (-32.5,
        // 2.5) and (32.5, 2.5).
        if (dir.isHorizontal()) {
            if (Direction.LEFT.equals(dir)) {
                double portOffset = onTop - pointwidth;
                firstPort = new YPoint(pointlen, portOffset);
                secondPort = new YPoint(-pointlen, portOffset);
                relativeLocation = new YPoint(-maxSize, -onTop);
                location = center.moveBy(-pointlen, -onTop);
            } else {
                // The path line is onBottom below the bundle top, so its offset from the centre is
                // onBottom minus half the width.
                double portOffset = onBottom - pointwidth;
                firstPort = new YPoint(-pointlen, portOffset);
                secondPort = new YPoint(pointlen, portOffset);
                relativeLocation = new YPoint(0.0, -onBottom);
                location = center.moveBy(-pointlen, -onBottom);
            }
        } else if (Direction.UP.equals(dir)) {
            double portOffset = onBottom - pointlen;
            firstPort = new YPoint(portOffset, pointwidth);
            secondPort = new YPoint(portOffset, -pointwidth);
            relativeLocation = new YPoint(-onBottom, -maxSize);
            location = center.moveBy(-onBottom, -pointwidth);
        } else {
            double portOffset = onTop - pointlen;
            firstPort = new YPoint(portOffset, -pointwidth);
            secondPort = new YPoint(portOffset, pointwidth);
            relativeLocation = new YPoint(-onTop, 0.0);
            location = center.moveBy(-onTop, -pointwidth);
        }

        YDimension size = new YDimension(len, width);
        // The bundle is created at relativeLocation, its top-left corner in the frame where the
        // labels were placed, so the later moveTo shifts every label by the same amount into
        // absolute coordinates.
        LabelBundle bundle = new LabelBundle(relativeLocation, size, theLabels, theRoutableRect.getDirection(),
                firstPort, secondPort);

        // With a grid, the bundle is shifted across the path so the path line through its ports
        // lies on the nearest grid line.
        if (grid != null) {
            //snap the path through the bundle to the nearest grid line
            double xPos = location.getX();
            double yPos = location.getY();
            if (dir.isHorizontal()) {
                double pos = location.getY() + width * 0.5 + firstPort.getY();
                double v1 = CellIntervalIndex.snapDown(pos, false, grid);
                double v2 = CellIntervalIndex.snapUp(pos, false, grid);
                if (Math.abs(v2 - pos) < Math.abs(v1 - pos)) {
                    yPos += v2 - pos;
                } else {
                    yPos += v1 - pos;
                }
            } else {
                double pos = location.getX() + len * 0.5 + firstPort.getX();
                double v1 = CellIntervalIndex.snapDown(pos, true, grid);
                double v2 = CellIntervalIndex.snapUp(pos, true, grid);
                if (Math.abs(v2 - pos) < Math.abs(v1 - pos)) {
                    xPos += v2 - pos;
                } else {
                    xPos += v1 - pos;
                }
            }
            bundle.moveTo(new YPoint(xPos, yPos));
            return bundle;
        }

        // Without a grid the bundle keeps its computed location.
        bundle.moveTo(location);
        return bundle;
    }

    /**
     * Maps three along-edge anchor values to the codes 0, 1 and 2 and returns every other anchor
     * unchanged; createLabelBundle compares the result with its processing order.
     */
    private static byte placementCode(PreferredPlacementDescriptor descriptor) {
        final byte anchor = descriptor.getPlaceAlongEdge();

        if (anchor == 31) {
            return 0;
        } else if (anchor == 8) {
            return 1;
        } else if (anchor == 16) {
            return 2;
        } else {
            return anchor;
        }
    }

    /**
     * The label's extent across the path: height for a horizontal path, width for a vertical one.
     */
    private static double labelExtent(LabelLayoutData data, Direction dir) {
        if (dir.isHorizontal()) {
            return data.getHeight();
        } else {
            return data.getWidth();
        }
    }

    /**
     * Labels that are neither left nor right of the edge get no gap; a negative distance to the
     * edge counts as 0.
     */
    private static double labelGap(LabelLayoutData data) {
        final PreferredPlacementDescriptor descriptor =
                data.getPreferredPlacementDescriptor();

        return !descriptor.isLeftOfEdge() && !descriptor.isRightOfEdge()
                ? 0 : Math.max(0, descriptor.getDistanceToEdge());
    }

    private final static double UNIT_LENGTH = 1.0d;
    private static final int ZERO_MODE = 0;
    private static final int TWO_MODE = 2;
    private static final int ONE_MODE = 1;
    /**
     * Each label counts as the diagonal of a square over its longer side. Example: a 10 by 20
     * label counts 20 × √2 ≈ 28.3.
     */
    private static final double DIAGONAL_FACTOR = Math.sqrt(2);

    //determines how much space the labels need.
    private static double totalLabelLength(LabelLayoutData[] theLabels) {
        double retval = 0;
        for (int i = 0; i < theLabels.length; i++) {
            LabelLayoutData label = theLabels[i];
            retval += Math.max(label.getWidth(), label.getHeight()) * DIAGONAL_FACTOR;
        }
        return retval;
    }

    /**
     * The same measure for a list of labels, used by the near-source and near-target counts.
     */
    private static double totalListLabelLength(List theLabels) {
        double retval = 0;
        for (Iterator it = theLabels.iterator(); it.hasNext(); ) {
            LabelLayoutData label = (LabelLayoutData) it.next();
            retval += Math.max(label.getWidth(), label.getHeight()) * DIAGONAL_FACTOR;
        }
        return retval;
    }

    private static List[] partitionLabels(LabelLayoutData[] theLabels,
                                          double thePathLength,
                                          int theLabelNumberFactor,
                                          boolean theRightOfFlag) {
        // Three groups: index 0 for the start of the routed path, 1 for the middle, 2 for the end.
        List[] retVal = new List[3];

        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = new ArrayList();
        }

        //determine whether every label is placed in the middle of the path.
        boolean onPathPivotFlag = thePathLength < (totalLabelLength(theLabels) * Math.max(
                1.5,
                UNIT_LENGTH * 4 - theLabelNumberFactor));

        //sort labels into groups
        for (int i = 0; i < theLabels.length; i++) {
            LabelLayoutData theLabel = theLabels[i];
            PreferredPlacementDescriptor descriptor =
                    theLabel.getPreferredPlacementDescriptor();

            if (onPathPivotFlag) {
                retVal[ONE_MODE].add(theLabel);
            } else if ((descriptor.isAtSourcePort() ||
                    descriptor.isAtSource()) && !theRightOfFlag ||
                    (descriptor.isAtTargetPort() ||
                            descriptor.isAtTarget()) && theRightOfFlag) {
                retVal[ZERO_MODE].add(theLabel);
            } else if ((descriptor.isAtTargetPort() ||
                    descriptor.isAtTarget()) && !theRightOfFlag ||
                    (descriptor.isAtSourcePort() ||
                            descriptor.isAtSource()) && theRightOfFlag) {
                retVal[TWO_MODE].add(theLabel);
            } else {
                retVal[ONE_MODE].add(theLabel);
            }
        }

        // Each group is ordered by placement rank; the sort is stable, so labels of equal rank
        // keep their input order.
        PlacementComparator comparator = new PlacementComparator(theRightOfFlag);

        for (int i = 0; i < retVal.length; i++) {
            Collections.sort(retVal[i], comparator);
        }
        return retVal;
    }

    /**
     * Orders labels from source port to target port, or the other way round when reverse is set.
     */
    private static class PlacementComparator implements Comparator {

        private final boolean reverse;

        PlacementComparator(boolean theReverseFlag) {
            this.reverse = theReverseFlag;
        }

        public int compare(Object o1, Object o2) {
            LabelLayoutData lhs = (LabelLayoutData) o1;
            LabelLayoutData rhs = (LabelLayoutData) o2;

            PreferredPlacementDescriptor lhsDesc =
                    lhs.getPreferredPlacementDescriptor();
            PreferredPlacementDescriptor rhsDesc =
                    rhs.getPreferredPlacementDescriptor();

            int lhsCode = placementRank(lhsDesc);
            int rhsCode = placementRank(rhsDesc);

            return Comparators.compare(lhsCode, rhsCode);
        }

        /**
         * The checks run source port, source, target, target port, and the first match wins.
         * Example: with reverse set, a source-port label ranks 4 and a target-port label ranks 0;
         * all other labels rank 2.
         */
        private int placementRank(PreferredPlacementDescriptor descriptor) {
            if (descriptor.isAtSourcePort()) {
                return reverse ? 4 : 0;
            } else if (descriptor.isAtSource()) {
                return reverse ? 3 : 1;
            } else if (descriptor.isAtTarget()) {
                return reverse ? 1 : 3;
            } else if (descriptor.isAtTargetPort()) {
                return reverse ? 0 : 4;
            } else {
                return 2;
            }
        }
    }

    /**
     * Covers the request's endpoints, the label rectangle and the piece's segments, then adds the
     * label's width left and right and its height above and below. Example: a union at (0, 0)
     * sized 100 by 50 with a 20 by 10 label gives (-20, -10) sized 140 by 70.
     */
    private static YRectangle computeRequestBounds(PathRequest request, List segments, YRectangle labelRect) {
        YRectangle retVal = unionRectangles(
                request.getSource().getBounds(),
                request.getTarget().getBounds());

        retVal = unionRectangles(retVal, labelRect);

        for (Iterator it = segments.iterator(); it.hasNext(); ) {
            RoutingSegment routingSegment = (RoutingSegment) it.next();
            retVal = unionRectangles(retVal, routingSegment.getRectangle());
        }

        //allow label to fit near path
        retVal = new YRectangle(retVal.getX() - labelRect.getWidth(),
                retVal.getY() - labelRect.getHeight(),
                retVal.getWidth() + 2 * labelRect.getWidth(),
                retVal.getHeight() + 2 * labelRect.getHeight());

        return retVal;
    }

    /**
     * Smallest axis-aligned rectangle that covers both inputs.
     */
    private static YRectangle unionRectangles(YRectangle r1, YRectangle r2) {
        double left = Math.min(r1.getX(), r2.getX());
        double right = Math.max(r1.getX() + r1.getWidth(), r2.getX() + r2.getWidth());
        double top = Math.min(r1.getY(), r2.getY());
        double bottom = Math.max(r1.getY() + r1.getHeight(), r2.getY() + r2.getHeight());
        return new YRectangle(left, top, (right - left), (bottom - top));
    }

    /**
     * A null path gives an empty list.
     */
    private static List createSegmentsForPath(Path path) {
        YList retval = new YList();
        if (path == null) {
            return retval;
        }
        ArrayList entrances = path.getEntrances();

        // Normalize entrances : overlapping entrances of the same direction are reduced to their intersection.
        Direction lastDirection = null;
        OrthogonalInterval lastInterval = null;

        // Walking from the end, an entrance that follows the same direction as the next one and
        // overlaps it is narrowed to the overlap, so narrowing carries back toward the source.
        // Example: intervals [0, 10] then [5, 20] in one direction make the first [5, 10].
        for (int i = entrances.size() - 1; i >= 0; i--) {
            CellEntrance currentEntrance = (CellEntrance) entrances.get(i);
            Direction direction = currentEntrance.getEnterDirection();
            OrthogonalInterval interval = currentEntrance.getEnterInterval();
            if (direction != null && direction.equals(lastDirection) &&
                    interval.intersects(lastInterval)) {
                currentEntrance.setEnterInterval(OrthogonalInterval.calculateIntersection(lastInterval, interval));
            }
            lastDirection = direction;
            lastInterval = currentEntrance.getEnterInterval();
        }

        // Each consecutive pair with a known entry interval adds segments; the last entrance only
        // serves as the next entrance.
        for (int i = 0; i < entrances.size(); i++) {
            CellEntrance currentEntrance = (CellEntrance) entrances.get(i);

            if ((currentEntrance.getEnterInterval() != null)
                    && i < entrances.size() - 1) {

                CellEntrance nextEntrance = (CellEntrance) entrances.get(i + 1);
                addBendSegments(currentEntrance, nextEntrance, retval);
            }
        }
        return retval;
    }

    /**
     * Adds up to three segments for one cell: the run in the current direction, a sideways step
     * for a U-turn or an offset straight move, and a run in the next direction unless the path
     * goes straight on.
     */
    private static void addBendSegments(
            CellEntrance aEntrance,
            CellEntrance aNextEntrance,
            YList theResult) {
        //Compute geometric configuration.
        OrthogonalInterval currentInterval = aEntrance.getEnterInterval();
        OrthogonalInterval nextInterval = aNextEntrance.getEnterInterval();
        Direction currentDirection = aEntrance.getEnterDirection();
        Direction nextDirection = aNextEntrance.getEnterDirection();
        // The run is merged into the previous segment only if that segment has the same direction.
        RoutingSegment previousSegment = theResult.isEmpty() ?
                null : (RoutingSegment) theResult.last();
        if ((previousSegment != null) &&
                (previousSegment.getDirection() != currentDirection)) {
            previousSegment = null;
        }

        // A turn changes the interval orientation; a U-turn reverses the direction; the same
        // direction with overlapping intervals goes straight through, and without overlap it needs
        // a sideways step.
        boolean subordinatedBreak =
                nextInterval.isVertical() != currentInterval.isVertical();
        boolean uBreak = currentDirection.getMirror() == nextDirection;
        boolean zBreak = (currentDirection == nextDirection) &&
                currentInterval.intersects(nextInterval);
        boolean haBreak = (currentDirection == nextDirection) &&
                !currentInterval.intersects(nextInterval);

        // A cell border parallel to the travel direction, so its range is the cell's extent along
        // that direction.
        Interval allCellInterval =
                aEntrance.getCell().createBorderInterval(
                        PartitionCell.PartitionCellBorder.valueOfEnterDirection(currentDirection.getTurnCW())
                ).getRange();
        Interval leadInLine = currentInterval.getRange();
        // By default the run counts half the cell's extent as its distance.
        double horPoint = allCellInterval.getSize() / 2;
        Interval corner = allCellInterval;

        if (subordinatedBreak) {
            // On a turn the run goes from the entry location to the far end of the exit interval
            // and counts up to its middle. Example: location 0 and next range [40, 60] give corner
            // [0, 60] and distance 50.
            corner = Interval.calculateUnion(
                    nextInterval.getRange(),
                    currentInterval.getLocation());
            horPoint = corner.getSize() - (nextInterval.getSize() / 2);
        } else if (zBreak) {
            // Going straight through counts the whole cell extent.
            horPoint = corner.getSize();
        }

        // The interval along x comes first when building the rectangle, so the argument order
        // follows the direction's orientation.
        YRectangle horRect =
                currentDirection.isVertical() ?
                        Interval.calculateSpanningRectangle(leadInLine, corner) :
                        Interval.calculateSpanningRectangle(corner, leadInLine);

        if (previousSegment != null) {
            previousSegment.extend(horRect, horPoint);
        } else {
            theResult.add(new RoutingSegment(currentDirection, horRect, horPoint));
        }

        // The sideways step spans the whole cell and both intervals; its distance is the gap
        // between the two interval centres, and its direction comes from EdgeCellInfo.
        if (uBreak || haBreak) {
            leadInLine = allCellInterval;
            Interval dynamicInterval =
                    Interval.calculateUnion(currentInterval.getRange(), nextInterval.getRange());
            horPoint = Math.abs(
                    currentInterval.getRange().getCenter() -
                            nextInterval.getRange().getCenter());

            Direction dir = EdgeCellInfo.getSideDirection(currentInterval, nextInterval, currentDirection);
            horRect = dir.isVertical() ?
                    Interval.calculateSpanningRectangle(leadInLine, dynamicInterval) :
                    Interval.calculateSpanningRectangle(dynamicInterval, leadInLine);
            theResult.add(new RoutingSegment(dir, horRect, horPoint));
        }

        if (!zBreak) {
            // The exit run spans from the current lead-in to the next entry location and counts
            // its size minus half the lead-in.
            corner = Interval.calculateUnion(
                    leadInLine,
                    nextInterval.getLocation());
            horPoint = corner.getSize() - (leadInLine.getSize() / 2);

            leadInLine = nextInterval.getRange();
            horRect = nextDirection.isVertical() ?
                    Interval.calculateSpanningRectangle(leadInLine, corner) :
                    Interval.calculateSpanningRectangle(corner, leadInLine);
            theResult.add(new RoutingSegment(nextDirection, horRect, horPoint));
        }
    }

    /**
     * Builds an obstacle node over the given rectangle; callers add it to the list of nodes
     * removed after the layout.
     */
    private static Node createObstacleNodeFromRect(LayoutGraph graph, RoutingBundleManager bundleManager, YRectangle bbox) {
        return createObstacleNode(graph, bundleManager, bbox.getX(), bbox.getY(), bbox.getWidth(), bbox.getHeight());
    }

    private static Node createObstacleNode(LayoutGraph graph, RoutingBundleManager bundleManager, double theX, double theY, double theWidth, double theHeight) {
        // A point node is created first and then resized and moved to the requested box.
        final Node n = bundleManager.createPointNode(YPoint.ORIGIN);
        graph.setSize(n, theWidth, theHeight);
        graph.setLocation(n, theX, theY);
        return n;
    }

    /**
     * Provides information about a sub list of label positions.
     */
    static class LabelBundle {
        /**
         * The list holds the labels' own data objects, so moveTo writes new locations straight
         * into them.
         */
        private final List labelData;
        private YDimension size;
        private YPoint location;
        private final Direction direction;
        /**
         * request, requestGroup and bounds are filled in by routeLabelObstacles after the bundle
         * is built.
         */
        PathRequest request;
        PathRequestGroup requestGroup;
        YRectangle bounds;
        /**
         * Port offsets from the bundle centre; they stay fixed when the bundle moves.
         */
        private final YPoint firstPort, secondPort;

        LabelBundle(YPoint topLeftPoint, YDimension theSize, List theLabels, Direction theDir,
                    YPoint firstPort, YPoint secondPort) {
            this.size = theSize;
            this.location = topLeftPoint;
            this.labelData = theLabels;
            this.direction = theDir;
            this.firstPort = firstPort;
            this.secondPort = secondPort;
        }

        public YDimension getSize() {
            return size;
        }

        public YPoint getLocation2() {

            return location;
        }

        public Direction getDirection() {
            return direction;
        }

        public YPoint getFirstPort() {
            return firstPort;
        }

        public YPoint getSecondPort() {
            return secondPort;
        }

        /**
         * Moves every label by the difference between the target and the current location, then
         * takes the target as the new location.
         */
        void moveTo(YPoint targetLocation) {
            double dx = targetLocation.getX() - location.getX();
            double dy = targetLocation.getY() - location.getY();

            for (Iterator it = labelData.iterator(); it.hasNext(); ) {
                LabelLayoutData data = (LabelLayoutData) it.next();
                // A label's current position is the top-left corner of its bounds' bounding box.
                YPoint labelLocation = data.getBounds().getBoundingBox().getLocation();
                data.setLocation(labelLocation.getX() + dx, labelLocation.getY() + dy);
            }

            location = targetLocation;
        }
    }

    /**
     * A straight run of a path through one or more cells: its direction, covering rectangle and
     * the distance it counts along the path.
     */
    private static class RoutingSegment {
        private final Direction direction;
        private YRectangle rectangle;
        private double distance;
        private double offset;

        RoutingSegment(Direction theDir, YRectangle theRect, double theDistance) {
            this.direction = theDir;
            this.rectangle = theRect;
            this.distance = theDistance;
            // offset is the part of the rectangle's extent along the direction that the distance
            // does not cover; it is fixed here and extend does not change it.
            this.offset = (theDir.isHorizontal() ? theRect.getWidth() : theRect.getHeight()) - distance;
        }

        public Direction getDirection() {
            return direction;
        }

        public YRectangle getRectangle() {
            return rectangle;
        }

        public double getDistance() {
            return distance;
        }

        /**
         * Grows the rectangle to cover the new one and adds the new distance.
         */
        public void extend(YRectangle theRect, double theDistance) {
            rectangle = unionRectangles(rectangle, theRect);
            distance = distance + theDistance;
        }

        /**
         * RIGHT and DOWN measure from the rectangle's low edge plus offset, LEFT and UP from its
         * high edge minus offset, and the point lies on the rectangle's centre line. Example:
         * RIGHT, x 0, width 100, distance 60 gives offset 40, so pointAt(10) is at x 50.
         */
        YPoint pointAt(double distanceToStart) {
            if (direction.isHorizontal()) {
                double x = (direction == Direction.RIGHT) ?
                        rectangle.getX() + offset + distanceToStart :
                        rectangle.getX() + rectangle.getWidth() - offset - distanceToStart;
                return new YPoint(x, rectangle.getY() + rectangle.getHeight() / 2);
            } else {
                double y = (direction == Direction.DOWN) ?
                        rectangle.getY() + offset + distanceToStart :
                        rectangle.getY() + rectangle.getHeight() - offset - distanceToStart;
                return new YPoint(rectangle.getX() + rectangle.getWidth() / 2, y);
            }
        }
    }

}
