package y.layout.organic.force;

/**
 * Computes the force acting on one node.
 */
interface ForceModel
{
    /**
     * The caller supplies force as a writable vector for the model to fill.
     */
    PathState computeForces(NodeInfo center, ForceContext context, MutablePathState force);
}
