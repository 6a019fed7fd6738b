/*
 * Orders LayerSorter.PairEntry objects by their key field through Comparators.compare. Arguments
 * of another type throw ClassCastException, and the owner reference is only stored.
 */
package layout.hierarchic.incremental;

import java.util.Comparator;

import y.util.Comparators;

class PairEntryComparator implements Comparator
{
    private final LayerSorter owner;
    
    public int compare(final Object o, final Object o2) {
        return Comparators.compare(((LayerSorter.PairEntry)o).key, ((LayerSorter.PairEntry)o2).key);
    }
    
    PairEntryComparator(final LayerSorter owner) {
        super();
        this.owner = owner;
    }
}
