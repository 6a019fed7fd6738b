/*
 * Computes candidate guide lines for placing a subgraph relative to the nodes around it.
 * findGuideLines pairs each subgraph node with each node outside the subgraph and turns their
 * center offsets into horizontal and vertical lines shifted from the subgraph's bounding-box
 * center. It keeps only the lines that fall inside the preferred rectangle. boundsOfOtherNodes
 * supplies the extent of the outside nodes, which sets how far each line reaches. Each line
 * carries an integer weight measured from the port point.
 */
package app.layout.partial;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.SortedSet;
import java.util.TreeSet;

import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.LayoutTool;
import y.layout.NodeLayout;

class PartialGuides {
    // Collects horizontal and vertical lines through the centers of the nodes outside the subgraph,
    // shifted by the offset to each subgraph node and kept within the given rectangle.
    static SortedSet findGuideLines(LayoutGraph layoutGraph, PartialSubgraph partialSubgraph, Layerfinder.RectangleWithPreferredPoint preferredPoint, YPoint portPoint, boolean isSourcePort, double margin) {
        // Read once; the loops and returns below test this snapshot.
        boolean cancelled = PartialLayouter.exitEarly;
        // The set is ordered by the comparator GuideSegments.GuideSegment.COMPARATOR, so its ordering alone decides which equal
        // lines are dropped.
        TreeSet<GuideSegments.GuideSegment> lines = new TreeSet<GuideSegments.GuideSegment>(GuideSegments.GuideSegment.COMPARATOR);
        Rectangle2D boundingBox = LayoutTool.getBoundingBox(layoutGraph, partialSubgraph.getNodeCursor());
        Rectangle2D fixedBounds = PartialGuides.boundsOfOtherNodes(layoutGraph, partialSubgraph);
        // Each offset is tested once per axis, so later node pairs with an offset already seen add
        // no line.
        HashSet<Double> yOffsets = new HashSet<Double>();
        HashSet<Double> xOffsets = new HashSet<Double>();
        // Lines reach past the outside nodes' bounds by nodeCount times the subgraph's size, plus
        // the margin. Example: bounds x 0..100, 5 nodes, subgraph width 20 and margin 10 give minX
        // = 0 - 100 - 10 = -110 and maxX = 100 + 100 + 10 = 210.
        double minX = fixedBounds.getMinX() - (double)layoutGraph.nodeCount() * boundingBox.getWidth() - margin;
        double maxX = fixedBounds.getMaxX() + (double)layoutGraph.nodeCount() * boundingBox.getWidth() + margin;
        double minY = fixedBounds.getMinY() - (double)layoutGraph.nodeCount() * boundingBox.getHeight() - margin;
        double maxY = fixedBounds.getMaxY() + (double)layoutGraph.nodeCount() * boundingBox.getHeight() + margin;
        boolean horizontalAdded = false;
        NodeCursor nodeCursor = partialSubgraph.getNodeCursor();
        while (nodeCursor.ok()) {
            Node node = nodeCursor.node();
            if (cancelled) {
                return lines;
            }
            NodeCursor otherCursor = layoutGraph.nodes();
            while (otherCursor.ok()) {
                boolean contained;
                double offset;
                Node other = otherCursor.node();
                contained = partialSubgraph.containsNode(other);
                if (cancelled) {
                    return lines;
                }
                if (!contained) {
                    offset = layoutGraph.getCenterY(other) - layoutGraph.getCenterY(node);
                    // Moving the subgraph so its box center sits on the resulting y moves node's
                    // center by exactly the offset, which lines it up with other's center.
                    // Example: box center y 50, other at 120, node at 100 give offset 20 and a
                    // line at 70. The line is kept if the preferred rectangle spans y 60..90.
                    if (yOffsets.add(new Double(offset)) && (offset = boundingBox.getCenterY() + offset) >= preferredPoint.getY() && offset <= preferredPoint.getY() + preferredPoint.getHeight()) {
                        int weight;
                        if (isSourcePort) {
                            // For a source port, a horizontal line is weighted by vertical
                            // distance only. Otherwise it uses the full center-to-port distance.
                            // Either value is truncated to int.
                            weight = (int)Math.abs(layoutGraph.getCenterY(other) - portPoint.getY());
                            if (cancelled) {
                                weight = (int)YPoint.distance(layoutGraph.getCenter(other), portPoint);
                            }
                        } else {
                            weight = (int)YPoint.distance(layoutGraph.getCenter(other), portPoint);
                        }
                        // Set only when a horizontal line passes the range test; the fallback
                        // below depends on it.
                        horizontalAdded = true;
                        lines.add(new GuideSegments.GuideSegment(new YPoint(minX, offset), new YPoint(maxX, offset), weight));
                    }
                    offset = layoutGraph.getCenterX(other) - layoutGraph.getCenterX(node);
                    // Vertical lines use the same offset test along x and always take the full
                    // center-to-port distance as their weight.
                    if (xOffsets.add(new Double(offset)) && (offset = boundingBox.getCenterX() + offset) >= preferredPoint.getX() && offset <= preferredPoint.getX() + preferredPoint.getWidth()) {
                        int weight = (int)YPoint.distance(layoutGraph.getCenter(other), portPoint);
                        lines.add(new GuideSegments.GuideSegment(new YPoint(offset, minY), new YPoint(offset, maxY), weight));
                    }
                }
                otherCursor.next();
                if (cancelled) break;
            }
            nodeCursor.next();
            if (cancelled) break;
        }
        // Without any horizontal line, fall back to one through the preferred point.
        if (!horizontalAdded && isSourcePort) {
            double preferredY = preferredPoint.getPreferredPoint().getY();
            int weight = (int)Math.abs(preferredY - portPoint.getY());
            lines.add(new GuideSegments.GuideSegment(new YPoint(minX, preferredY), new YPoint(maxX, preferredY), weight));
        }
        return lines;
    }

    // Bounds of all nodes that are not part of the subgraph.
    private static Rectangle2D boundsOfOtherNodes(LayoutGraph layoutGraph, PartialSubgraph partialSubgraph) {
        boolean cancelled = PartialLayouter.exitEarly;
        // With no node outside the subgraph, the extremes stay at ±Double.MAX_VALUE, and the
        // returned width and height overflow to negative infinity.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        NodeCursor nodeCursor = layoutGraph.nodes();
        while (nodeCursor.ok()) {
            Node node = nodeCursor.node();
            if (!partialSubgraph.containsNode(node)) {
                NodeLayout nodeLayout = layoutGraph.getLayout(node);
                double coordinate = nodeLayout.getX();
                minX = Math.min(minX, coordinate);
                coordinate = nodeLayout.getY();
                minY = Math.min(minY, coordinate);
                coordinate = nodeLayout.getX() + nodeLayout.getWidth();
                maxX = Math.max(maxX, coordinate);
                coordinate = nodeLayout.getY() + nodeLayout.getHeight();
                maxY = Math.max(maxY, coordinate);
            }
            nodeCursor.next();
            if (!cancelled) continue;
            break;
        }
        return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
    }
}
