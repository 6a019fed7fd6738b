package y.layout.organic.force;

import y.base.Node;

/**
 * A node with its position and the radius of the disk it takes.
 */
class NodeInfo
{
    private final Node node;
    /**
     * Stored as given, so a mutable state passed in may change later.
     */
    private final PathState position;
    private final double radius;

    NodeInfo(Node node, PathState position, double radius)
    {
        this.node = node;
        this.position = position;
        this.radius = radius;
    }

    Node getNode()
    {
        return node;
    }

    PathState getPosition()
    {
        return position;
    }

    double getRadius()
    {
        return radius;
    }
}
