package graph.algo;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;

/**
 * Nodes whose largest distance is zero get the value Infinity, since the
 * reciprocal of zero evaluates to Infinity.
 */
class Eccentricity
{
    protected static void computeWeightedEccentricity( final Graph graph, final NodeMap result,
            final DataProvider weights, boolean directed )
    {
        // store weights in an array of doubles
        double[] edgeWeights = new double[graph.edgeCount()];
        int index = 0;
        for( EdgeCursor ec = graph.edges(); ec.ok(); ec.next(), ++index )
        {
            // The array is filled in edge cursor order; this is assumed to match the order
            // ShortestPaths.allPairs expects.
            edgeWeights[index] = weights.getDouble( ec.edge() );
        }

        // compute all pairs shortest path distances
        final int numberOfNodes = graph.nodeCount();
        final double[][] distances = new double[numberOfNodes][numberOfNodes];
        ShortestPaths.allPairs( graph, directed, edgeWeights, distances );

        // find maximum for all nodes
        NodeCursor nc = graph.nodes();
        double max;
        // Row i is assumed to match the i-th node in cursor order, so nc moves one step per row
        // instead of being driven by the loop header.
        for( int i = 0; i != numberOfNodes; ++i )
        {
            max = 0;
            for( int j = 0; j != numberOfNodes; ++j )
            {
                // Unreachable entries (if the shortest-path routine marks them as infinite) make
                // max infinite and the result 0.
                if( distances[i][j] > max )
                {
                    max = distances[i][j];
                }
            }
            // 1/max evaluates to Infinity if max is zero
            result.setDouble( nc.node(), 1 / max );
            nc.next();
        }
    }

    protected static void computeEccentricity( final Graph graph, final NodeMap result,
            boolean directed )
    {
        // some helper variables
        double[] distances = new double[graph.nodeCount()];
        double max;

        // find maximum for all nodes
        for( NodeCursor nc = graph.nodes(); nc.ok(); nc.next() )
        {
            // compute distances for selected node
            final Node v = nc.node();
            max = 0;
            // distances is reused for each source node and is fully overwritten by each call.
            ShortestPaths.uniform( graph, v, directed, distances );
            // find maximum distance
            for( int i = 0; i != graph.nodeCount(); ++i )
            {
                if( distances[i] > max )
                {
                    max = distances[i];
                }
            }
            // 1/max evaluates to Infinity if max is zero
            result.setDouble( v, 1 / max );
        }
    }
}
