/*
 * Computes the combined force that the neighbourhood of one node exerts on it. A breadth-first
 * walk runs outward from the center up to maxDepth edges. Each reached node adds a unit direction
 * vector scaled by a strength, which depends on the gap between the two node boundaries and the
 * preferred edge length. That vector is damped by decayFactor for every step beyond the first. The
 * three settings are read on every call, so changes take effect on the next computeForces.
 */
package y.layout.organic.force;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

class SpringForceCalculator implements ForceModel
{
    /**
     * A node at depth d is scaled by decayFactor^(d-1), so direct neighbours always get weight 1.
     */
    private double decayFactor = 0.5;
    /**
     * Selects the strength formula: 1 and 2 use closed forms, any other value uses MathUtil.pow
     * with this value as exponent.
     */
    private int forceType = 2;
    /**
     * Only nodes within this many edges of the center are visited; 0 leaves the force at zero.
     */
    private int maxDepth = 1;

    public int getMaxDepth()
    {
        return maxDepth;
    }

    public void setMaxDepth(int maxDepth)
    {
        this.maxDepth = maxDepth;
    }

    public int getForceType()
    {
        return forceType;
    }

    public void setForceType(int forceType)
    {
        this.forceType = forceType;
    }

    public double getDecayFactor()
    {
        return decayFactor;
    }

    public void setDecayFactor(double decayFactor)
    {
        this.decayFactor = decayFactor;
    }

    public SpringForceCalculator()
    {
    }

    /**
     * Writes the summed force into the given mutable state and returns that same object.
     */
    public PathState computeForces(NodeInfo center, ForceContext context, MutablePathState force)
    {
        int guard = RouteRequestGroup.flag;
        NodeInfoMap infos = context.getNodeInfos();
        // Both arrays are indexed by node index, so every node index must be below
        // infos.getNodeCount().
        boolean[] visited = new boolean[infos.getNodeCount()];
        int[] depths = new int[infos.getNodeCount()];
        PathState centerPosition = center.getPosition();
        Node centerNode = center.getNode();
        NodeList queue = new NodeList();
        // Forces are accumulated with add, so any previous content is cleared first.
        force.clear();
        visited[centerNode.index()] = true;
        depths[centerNode.index()] = 0;
        Node current = centerNode;
        MutablePathState delta = new DefaultMutablePathState();

        // breadth-first walk over the neighbourhood of the center node up to maxDepth
        while(current != null)
        {
            // The center itself has depth 0 and adds no force; it only seeds the search.
            int depth = depths[current.index()];
            if(depth != 0)
            {
                PathState position = infos.getInfo(current).getPosition();
                centerPosition.getDifference(position, delta);
                double centerDistance = centerPosition.distanceTo(position);
                // Gap between the two nodes' boundaries, floored at 0.001 so touching or
                // overlapping nodes give a large finite strength instead of dividing by zero.
                double distance = Math.max(centerDistance - (center.getRadius() + infos.getInfo(current).getRadius()), 1.0E-3D);
                double edgeLength = context.getPreferredEdgeLength();
                if(centerDistance > 0.0D)
                {
                    // Turns delta into a unit vector; if the centers coincide it stays unscaled.
                    delta.scale(1.0D / centerDistance);
                }
                double strength;
                // Example with edge length 40 and gap 20: type 1 gives 2, type 2 gives 4, and type
                // 3 gives 8.
                switch(forceType)
                {
                case 1:
                    strength = edgeLength / distance;
                    if(guard == 0)
                    {
                        break;
                    }
                case 2:
                    strength = edgeLength * edgeLength / (distance * distance);
                    if(guard == 0)
                    {
                        break;
                    }
                default:
                    strength = MathUtil.pow(edgeLength / distance, forceType);
                }

                // farther neighbours contribute less
                delta.scale(strength * MathUtil.pow(decayFactor, depth - 1));
                // Example: with the default decay 0.5, a depth-2 neighbour's vector is halved
                // before it is summed into force.
                force.add(delta);
            }

            boolean check;
            expansion:
            {
                // Nodes at maxDepth are not expanded, which bounds the search.
                if(depth < maxDepth)
                {
                    NodeCursor cursor = current.neighbors();

                    do
                    {
                        if(!cursor.ok())
                        {
                            break;
                        }

                        Node neighbor = cursor.node();
                        check = visited[neighbor.index()];
                        if(guard != 0)
                        {
                            break expansion;
                        }

                        // Nodes are marked when queued, not when popped, so each node enters the
                        // queue once and keeps the depth of its first discovery.
                        if(!check)
                        {
                            visited[neighbor.index()] = true;
                            depths[neighbor.index()] = depth + 1;
                            queue.addLast(neighbor);
                        }

                        cursor.next();
                    } while(guard == 0);
                }

                check = queue.isEmpty();
            }

            // An empty queue means the whole neighbourhood has been processed.
            if(check)
            {
                break;
            }

            // Appending at the end and popping from the front processes nodes level by level.
            current = queue.popNode();
            if(guard != 0)
            {
                break;
            }
        }

        return force;
    }
}
