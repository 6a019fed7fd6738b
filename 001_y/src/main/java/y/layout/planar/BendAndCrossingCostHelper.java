/*
 * Reads per-edge crossing and bend costs from the graph's data providers, rescales them to whole
 * numbers and stores them per edge. The getters look up an edge, then its reverse, and fall back
 * to a cost of 1 each. As a subdivision handler it copies an edge's costs onto the edges that
 * replace it when the edge is split or merged. Those copies keep the costs attached through
 * planarization, and face splits leave the costs unchanged.
 */
package y.layout.planar;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.layout.LayoutGraph;
import y.layout.orthogonal.OrthogonalLayouter;
import y.util.Maps;

public class BendAndCrossingCostHelper implements SubdivisionHandler {
    /**
     * Returned whenever there is no cost map or an edge has no entry.
     */
    private final Costs defaultCosts = new Costs(1.0D, 1.0D);
    private final PlanarInformation planarInfo;
    private final EdgeMap costMap;
    private static final double DEFAULT_COST = 1000.0D;
    private static final double MAX_RATIO = 100.0D;

    public BendAndCrossingCostHelper(LayoutGraph graph, PlanarInformation planarInfo) {
        this.planarInfo = planarInfo;
        this.costMap = createCostMap(graph);
    }

    /**
     * Returns null when neither provider is registered. Otherwise it makes two passes: the first
     * finds the min and max of the usable values, and the second scales each edge's values.
     */
    private static EdgeMap createCostMap(LayoutGraph graph) {
        int flag = SimplePlanarInformation.controlFlag;
        DataProvider crossingDP = graph.getDataProvider(OrthogonalLayouter.EDGE_CROSSING_COST_DPKEY);
        DataProvider bendDP = graph.getDataProvider(OrthogonalLayouter.EDGE_BEND_COST_DPKEY);
        if (crossingDP == null && bendDP == null) {
            return null;
        }
        double minC = Double.MAX_VALUE;
        double maxC = 0.0D;
        double minB = Double.MAX_VALUE;
        double maxB = 0.0D;
        EdgeCursor cursor = graph.edges();
        boolean complete = true;

        while (cursor.ok()) {
            Edge edge = cursor.edge();
            if (flag != 0) {
                complete = false;
                break;
            }

            double crossing = crossingDP == null ? 1.0D : crossingDP.getDouble(edge);
            // Only positive finite values count, so zero, negative and MAX_VALUE entries do not
            // affect min or max.
            if (crossing > 0.0D && crossing < Double.MAX_VALUE) {
                minC = Math.min(minC, crossing);
                maxC = Math.max(maxC, crossing);
            }

            double bend = bendDP == null ? 1.0D : bendDP.getDouble(edge);
            if (bend > 0.0D && bend < Double.MAX_VALUE) {
                minB = Math.min(minB, bend);
                maxB = Math.max(maxB, bend);
            }

            cursor.next();
            if (flag != 0) {
                break;
            }
        }

        // scale factors that normalize the given costs
        double bendRatio;
        // Small ranges are stretched by max/min and large ones are squeezed so the maximum becomes
        // 100. Example: bends 2 to 10 give ratio 5, so cost 2 becomes 10. Bends up to 500 give
        // ratio 0.2, so 500 becomes 100. Without a provider all values are 1 and the ratio is 1.
        if (complete && maxB == 0.0D) {
            bendRatio = 0.0D;
        } else if (maxB < 100.0D && maxB / minB < 100.0D) {
            bendRatio = maxB / minB;
        } else {
            bendRatio = 100.0D / maxB;
        }

        double crossingRatio;
        if (maxC == 0.0D && flag == 0) {
            crossingRatio = 0.0D;
        } else if (maxC < 100.0D && maxC / minC < 100.0D) {
            crossingRatio = maxC / minC;
            if (flag != 0) {
                crossingRatio = 100.0D / maxC;
            }
        } else {
            crossingRatio = 100.0D / maxC;
        }

        EdgeMap costs = Maps.createHashedEdgeMap();
        EdgeCursor edgeCursor = graph.edges();

        while (edgeCursor.ok()) {
            Edge edge = edgeCursor.edge();
            double crossing = crossingDP == null ? 1.0D : crossingDP.getDouble(edge);
            double bend = bendDP == null ? 1.0D : bendDP.getDouble(edge);
            // Infinite or MAX_VALUE costs get the fixed cost 1000 instead of being scaled.
            double crossingCost = crossing != Double.MAX_VALUE && crossing != Double.POSITIVE_INFINITY ? crossing * crossingRatio : 1000.0D;
            double bendCost = bend != Double.MAX_VALUE && bend != Double.POSITIVE_INFINITY ? bend * bendRatio : 1000.0D;

            // Rounded up to whole numbers, so 0.6 becomes 1; the Costs constructor then clamps
            // negatives to 0.
            costs.set(edge, new Costs(Math.ceil(bendCost), Math.ceil(crossingCost)));
            edgeCursor.next();
            if (flag != 0) {
                break;
            }
        }

        return costs;
    }

    /**
     * The reverse lookup lets both directions of an edge share the single entry made for the graph
     * edge.
     */
    private Costs costsOf(Edge e) {
        if (this.costMap == null) {
            return this.defaultCosts;
        } else {
            Costs result = (Costs) this.costMap.get(e);
            if (result == null && this.planarInfo != null) {
                Edge rev = this.planarInfo.getReverse(e);
                result = (Costs) this.costMap.get(rev);
            }

            return result == null ? this.defaultCosts : result;
        }
    }

    public double getCrossingCost(Edge e) {
        return this.costsOf(e).crossingCost;
    }

    public double getBendCost(Edge e) {
        return this.costsOf(e).bendCost;
    }

    public void subdivide(Edge deleted, EdgeList created) {
        this.subdivide(deleted, created.toEdgeArray());
    }

    /**
     * Every created edge and its reverse share the deleted edge's Costs instance, which cannot
     * change. A non-null cost map also needs planarInfo to be set here.
     */
    public void subdivide(Edge deleted, Edge[] created) {
        int flag = SimplePlanarInformation.controlFlag;
        if (this.costMap != null) {
            Costs deletedCosts = this.costsOf(deleted);

            for (int i = 0; i < created.length; ++i) {
                Edge e = created[i];
                this.costMap.set(e, deletedCosts);
                this.costMap.set(this.planarInfo.getReverse(e), deletedCosts);
                if (flag != 0) {
                    break;
                }
            }

        }
    }

    /**
     * The merged edge takes the costs of the first deleted edge, so deleted must not be empty.
     */
    public void unsubdivide(Edge[] deleted, Edge created) {
        if (this.costMap != null) {
            Costs deletedCosts = this.costsOf(deleted[0]);
            this.costMap.set(created, deletedCosts);
            this.costMap.set(this.planarInfo.getReverse(created), deletedCosts);
        }
    }

    /**
     * Edge costs do not depend on faces, so face events need no action.
     */
    public void splitFace(Edge created, Face[] newFaces, Face[] oldFaces) {
    }

    public void unsplitFace(Edge deleted, Face[] newFaces, Face[] oldFaces) {
    }

    /**
     * A bend and crossing cost pair that cannot change, with both values clamped to at least 0.
     */
    private static class Costs {
        private final double bendCost;
        private final double crossingCost;

        Costs(double bendCost, double crossingCost) {
            bendCost = Math.max(0.0D, bendCost);
            crossingCost = Math.max(0.0D, crossingCost);
            this.bendCost = bendCost;
            this.crossingCost = crossingCost;
        }
    }
}
