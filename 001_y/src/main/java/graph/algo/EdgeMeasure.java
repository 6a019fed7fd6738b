/*
 * Each subclass reduces an edge array and an int node labeling to one score, and the static
 * factories hand out these scorers. The count scorers compare end labels edge by edge, and
 * NormalizedMeasure divides the same-label count by the edge count. DensityMeasure and
 * ModularityMeasure build on per-label node and edge counts from the private helpers.
 * WeightedMeasure adds three of these scores with fixed weights.
 */
package graph.algo;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Graph;
import y.base.NodeCursor;

/**
 * Scores a set of edges with respect to a labeling of their end nodes, e.g. by counting the edges within 
 * or between labels, by the modularity of the labeling or by a weighted combination of such measures.
 */



abstract class EdgeMeasure {
    /**
     * Labels must lie in [0, nLabels), since the helpers index arrays of that length with them.
     */
    abstract double measure(Edge[] edges, DataProvider labeling, int nLabels);


    static EdgeMeasure createDefault() {
            // Weights 0.2, 0.4 and 0.4 go to the normalized, density and modularity scores, in
            // that order.
            return new WeightedMeasure(0.2, 0.4, 0.4);
    }
    
    
    static EdgeMeasure createWeighted(double w1, double w2, double w3) {
        return new WeightedMeasure(w1, w2, w3);
    }
    
    
    static EdgeMeasure createNormalized() {
        return new NormalizedMeasure();
    }


    static EdgeMeasure createModularity() {
        return new ModularityMeasure();
    }
    
    
    static EdgeMeasure createCrossLabelCount() {
        return new CrossLabelCount();
    }
    
    
    static EdgeMeasure createSameLabelCount() {
        return new SameLabelCount();
    }
    
    
    static EdgeMeasure createDensity() {
        return new DensityMeasure();
    }
    
    


    //node count for each label; [i] holds count of nodes for label i
    private static int[] countNodeLabels(final Graph g, final DataProvider labeling, final int nLabels) {
        boolean stop = AbortHandler.stopFlag;
        final int[] counts = new int[nLabels];
        final NodeCursor nc = g.nodes();
        while (nc.ok()) {
            if (stop) {return counts;}
            // Counts every node of the graph, not only the ends of the given edges.
            counts[labeling.getInt(nc.node())]++;
            nc.next();
            if (stop) {break;}
        }
        return counts;
    }

    //edge count for each label; [0][i] holds count of internal edges for label i,
    //[1][i] holds count of cross-label edge ends at label i
    private static double[][] countEdgeLabels(final Edge[] edges, final DataProvider labeling, final int nLabels) {
        boolean stop = AbortHandler.stopFlag;
        final double[][] counts = new  double[2][nLabels];
        int i = 0;
        do {
            if (i >= edges.length) {break;}
            final Edge e = edges[i];
            // An internal edge is counted once in [0]. A cross edge adds one end to each of its
            // two labels in [1].
            if (labeling.getInt(e.source()) == labeling.getInt(e.target())) {
                counts[0][labeling.getInt(e.source())]++;
                if (stop) {counts[1][labeling.getInt(e.source())]++;counts[1][labeling.getInt(e.target())]++;}
            }

            else {
                counts[1][labeling.getInt(e.source())]++;
                counts[1][labeling.getInt(e.target())]++;
            }
            i++;
            if (stop) {break;}
        } 
        while (!stop);
        return counts;
    }




    //Helper classes

    private static class DensityMeasure extends EdgeMeasure {

        double measure(final Edge[] edges, final DataProvider labeling, final int nLabels) {
            final boolean stop = AbortHandler.stopFlag;
            if (edges.length == 0) {return 0;}
            // Node counts come from the graph of the first edge, so all edges are expected to
            // belong to that graph.
            final Graph g = edges[0].source().getGraph();
            //number of edges within a label
            final double hm =     createSameLabelCount().measure(edges, labeling, nLabels);
            //node count per label
            final int[] nc = countNodeLabels(g, labeling, nLabels);
            int n = 0;
            int i = 0;
            do {
                if (i >= nc.length) {break;}
                // n sums c(c-1) over all labels, which is twice the number of node pairs inside
                // labels.
                n += (nc[i] > 0 ? nc[i] * (nc[i] - 1) : 0);
                i++;
                if (stop) {break;}
            } 
            while (!stop);
            // The bracketed term equals cross-label edges minus same-label edges plus same-label
            // pairs. Example: 4 nodes labeled 0,0,1,1 with two internal edges and one cross edge
            // give hm=2 and n=4. The bracket is -1+2=1, so the result is 1-2/12=5/6.
            return  1 - 2d / (g.N() * (g.N() - 1)) * 
                    ((1 - 2 * hm / edges.length) * edges.length + 0.5 * n);
        }
    }



    private static class SameLabelCount extends EdgeMeasure {

        double measure(final Edge[] edges, final DataProvider labeling, final int nLabels) {
            final boolean stop = AbortHandler.stopFlag;
            int c = 0;
            int i = 0;
            do {
                // Counts edges whose two ends share a label. An empty array gives 0.
                if (i >= edges.length) {return c;}
                final Edge e = edges[i];
                final int a = labeling.getInt(e.source());
                if (a == labeling.getInt(e.target())) {c++;}
                i++;
                if (stop) {return c;}
            } 
            while (!stop);
            return c;
        }
    }


    private static class CrossLabelCount extends EdgeMeasure {

        double measure(final Edge[] edges, final DataProvider labeling, final int nLabels) {
            final boolean stop = AbortHandler.stopFlag;
            int c = 0;  //count
            int i = 0;
            do {
                if (i >= edges.length) {return c;}
                final Edge e = edges[i];
                final int a = labeling.getInt(e.source());
                if (a != labeling.getInt(e.target())) {c++;}
                i++;
                if (stop) {return c;}
            } 
            while (!stop);
            return c;
        }
    }






    private static class ModularityMeasure extends EdgeMeasure {

        double measure(final Edge[] edges, final DataProvider labeling, final int nLabels) {
            final boolean stop = AbortHandler.stopFlag;
            // With no edges the score is -0.5, which avoids dividing by zero below.
            if (edges.length == 0) {return -.5;}
            double Q = 0;
            // e[0][i] holds internal edges and e[1][i] holds cross-edge ends, so 2*e[0][i]+e[1][i]
            // is the total number of edge ends at label i.
            double[][] e = countEdgeLabels(edges, labeling, nLabels);
            int i = 0;
            do {
                if (i >= nLabels) {return Q;}
                // Adds the internal edge share minus the squared share of edge ends: for example,
                // with 4 edges, 2 internal and 1 cross end at label i, the term is 2/4 - 25/64.
                Q = Q + e[0][i] / edges.length 
                   - (2 * e[0][i] + e[1][i]) * (2 * e[0][i] + e[1][i]) / (4.0 * edges.length * edges.length);
                if (stop) {return Q;}
                i++;
                if (stop) {break;}
            } 
            while(!stop);
            return Q;
        }
    }



    private static class NormalizedMeasure extends EdgeMeasure {

        double measure(final Edge[] edges, final DataProvider labeling, final int nLabels) {
            if (edges.length == 0) {return 0;}
            // Share of same-label edges; for example, 2 of 3 edges gives about 0.667. Empty input
            // gives 0.
            return 1d * createSameLabelCount().measure(edges, labeling, nLabels) / edges.length;
        }
    }



    private static class WeightedMeasure extends EdgeMeasure {
        /**
         * Weights are applied as given and not normalized, so they need not sum to 1.
         */
        private final double normalizedWeight, densityWeight, modularityWeight;
        private final NormalizedMeasure normalizedMeasure;
        private final DensityMeasure densityMeasure;
        private final ModularityMeasure modularityMeasure;


        WeightedMeasure(double normalizedWeight, double densityWeight, double modularityWeight) {
            this.normalizedWeight = normalizedWeight;
            this.densityWeight = densityWeight;
            this.modularityWeight = modularityWeight;
            normalizedMeasure = new NormalizedMeasure();
            densityMeasure = new DensityMeasure();
            modularityMeasure = new ModularityMeasure();
        }


        double measure(final Edge[] edges, final DataProvider labeling, final int nLabels) {
            // Each part makes its own pass over the edges, and the density part also walks all
            // nodes of the graph.
            return normalizedWeight * normalizedMeasure.measure(edges, labeling, nLabels) +
                        densityWeight * densityMeasure.measure(edges, labeling, nLabels) +
                        modularityWeight * modularityMeasure.measure(edges, labeling, nLabels);
        }
    }

}
