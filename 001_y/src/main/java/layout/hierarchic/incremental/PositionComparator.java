/*
 * Orders nodes by their entries in a shared positions array, indexed by each node's index(). A
 * node at position 2 sorts before one at 5, and later changes to the array affect later
 * comparisons.
 */
package layout.hierarchic.incremental;

import java.util.Comparator;

import y.base.Node;
import y.util.Comparators;

class PositionComparator implements Comparator
{
    private final int[] positions;
    private final LayerSequenceHelper owner;
    
    public int compare(final Object o, final Object o2) {
        return Comparators.compare(this.positions[((Node)o).index()], this.positions[((Node)o2).index()]);
    }
    
    PositionComparator(final LayerSequenceHelper owner, final int[] positions) {
        this.owner = owner;
        this.positions = positions;
    }
}
