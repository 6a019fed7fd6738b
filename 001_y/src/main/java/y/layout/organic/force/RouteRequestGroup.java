package y.layout.organic.force;

/**
 * Obfuscator predicate of the force package; stays 0.
 */
class RouteRequestGroup
{
    /**
     * A static int starts as 0 until some code assigns it.
     */
    static int flag;
}
