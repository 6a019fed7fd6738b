package y.layout.organic.cluster;

/**
 * Obfuscator predicate of the cluster package; stays false.
 */
class ClusterFlags
{
    /**
     * A static boolean starts as false until some code assigns it.
     */
    static boolean flag;
}
