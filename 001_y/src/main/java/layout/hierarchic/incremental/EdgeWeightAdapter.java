/*
 * Supplies a double weight per edge from two boolean edge maps, choosing among the strong weight,
 * the very strong weight and 1. Keys must be Edge objects, and the owner reference is only stored.
 */
package layout.hierarchic.incremental;

import y.base.Edge;
import y.base.EdgeMap;
import y.util.DataProviderAdapter;

class EdgeWeightAdapter extends DataProviderAdapter
{
    private final EdgeMap positionEdges;
    private final double strong;
    private final EdgeMap strongEdges;
    private final double veryStrong;
    private final LayerSequenceHelper owner;
    
    public double getDouble(final Object o) {
        final Edge edge = (Edge)o;
        // edges that are no position edges get the strong weight
        if (!this.positionEdges.getBool(edge)) {
            return this.strong;
        }
        // With strong 3 and very strong 10, a position edge that is also in the strong map weighs
        // 10, and any other position edge weighs 1.
        return this.strongEdges.getBool(edge) ? this.veryStrong : 1.0;
    }
    
    EdgeWeightAdapter(final LayerSequenceHelper owner, final EdgeMap positionEdges, final double strong, final EdgeMap strongEdges, final double veryStrong) {
        this.owner = owner;
        this.positionEdges = positionEdges;
        this.strong = strong;
        this.strongEdges = strongEdges;
        this.veryStrong = veryStrong;
    }
}
