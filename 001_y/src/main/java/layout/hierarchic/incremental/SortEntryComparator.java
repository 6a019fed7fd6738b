/*
 * Orders LayerSorter.SortEntry objects by their value field through Comparators.compare; the owner
 * reference is only stored.
 */
package layout.hierarchic.incremental;

import java.util.Comparator;

import y.util.Comparators;

class SortEntryComparator implements Comparator
{
    private final LayerSorter owner;
    
    public int compare(final Object o, final Object o2) {
        // The identity check returns 0 before the casts, so comparing an object with itself never
        // reaches them.
        if (o == o2) {
            return 0;
        }
        final LayerSorter.SortEntry sortEntry = (LayerSorter.SortEntry)o;
        final LayerSorter.SortEntry sortEntry2 = (LayerSorter.SortEntry)o2;
        return Comparators.compare(sortEntry.value, sortEntry2.value);
    }
    
    SortEntryComparator(final LayerSorter owner) {
        super();
        this.owner = owner;
    }
}
