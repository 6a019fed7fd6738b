/*
 * Supplies a double weight per edge. Edges marked in the constraint edge map weigh 1; any other
 * edge weighs the multiplier when the owner's flags mark it and the multiplier squared when they
 * don't.
 */
package layout.hierarchic.incremental;

import y.base.EdgeMap;
import y.util.DataProviderAdapter;

class ConstraintWeightAdapter extends DataProviderAdapter
{
    private final EdgeMap constraintEdges;
    private final LayerSequenceHelper.ConstraintEdgeState owner;
    private final int multiplier;
    
    ConstraintWeightAdapter(final LayerSequenceHelper.ConstraintEdgeState owner, final EdgeMap constraintEdges, final int multiplier) {
        super();
        this.owner = owner;
        this.constraintEdges = constraintEdges;
        this.multiplier = multiplier;
    }
    
    public double getDouble(final Object o) {
        if (this.constraintEdges.getBool(o)) {
            return 1.0;
        }
        // With multiplier 5, a flagged non-constraint edge weighs 5 and an unflagged one weighs
        // 25.
        return this.owner.flags.getBool(o) ? this.multiplier : (this.multiplier * this.multiplier);
    }
}
