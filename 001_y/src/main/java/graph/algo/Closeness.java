package graph.algo;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * Nodes whose distance sum is zero get the value Infinity.
 */
class Closeness
{
    static void computeWeightedCloseness( final Graph graph, final NodeMap result,
                                          final DataProvider weights, boolean directed )
    {
        // store weights in an array of doubles
        final double[] edgeWeights = new double[graph.edgeCount()];
        int index = 0;
        // Weights are read in edge cursor order to match the index used by ShortestPaths.allPairs.
        for( EdgeCursor ec = graph.edges(); ec.ok(); ec.next(), ++index )
        {
            edgeWeights[index] = weights.getDouble( ec.edge() );
        }

        // compute all pairs shortest path distances
        final int numberOfNodes = graph.nodeCount();
        final double[][] distances = new double[numberOfNodes][numberOfNodes];
        ShortestPaths.allPairs( graph, directed, edgeWeights, distances );

        // sum up the distances for all nodes
        NodeCursor nc = graph.nodes();
        double distanceSum;
        for( int i = 0; i != numberOfNodes; ++i )
        {
            distanceSum = 0;
            for( int j = 0; j != numberOfNodes; ++j )
            {
                // One infinite distance makes the sum infinite, so the result becomes 0.
                distanceSum += distances[i][j];
            }
            // Zero is tested explicitly, which gives the same Infinity that 1/0.0 would.
            result.setDouble( nc.node(), distanceSum == 0.0 ? Double.POSITIVE_INFINITY : 1 / distanceSum );
            nc.next();
        }
    }

    static void computeCloseness( final Graph graph, final NodeMap result, boolean directed )
    {
        // variable for storing computed distances
        final double[] distances = new double[graph.nodeCount()];
        // helper variable
        double distanceSum;

        // sum up the distances for all nodes
        for( NodeCursor nc = graph.nodes(); nc.ok(); nc.next() )
        {
            // compute distances for selected node
            final Node v = nc.node();
            distanceSum = 0;
            // Same rule as the weighted version: for example, distances 1, 2 and 3 sum to 6,
            // giving a closeness of 1/6.
            ShortestPaths.uniform( graph, v, directed, distances );
            // compute sum of distances
            for( int i = 0; i != graph.nodeCount(); ++i )
            {
                distanceSum += distances[i];
            }
            // A node isolated from all others has a sum of 0 and gets Infinity.
            result.setDouble( v, distanceSum == 0.0 ? Double.POSITIVE_INFINITY : 1 / distanceSum );
        }
    }
}
