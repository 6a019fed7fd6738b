/*
 * Contract for a hook that is bound to a LayoutContext, reset and asked for a count; it also
 * defines the fixed-edges data provider key.
 */
package y.layout.orthogonal.edgelabel;

public interface RoutingHook {

    Object FIXED_EDGES_KEY = createFixedEdgesKey();

    static Object createFixedEdgesKey() {
        return "y.layout.orthogonal.general.Layouter.FIXED_EDGES_DPKEY";
    }

    void bind(LayoutContext context);    

    void reset();

    int count();
}
